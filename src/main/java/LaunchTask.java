import javax.microedition.midlet.MIDlet;

import net.rim.blackberry.api.browser.BrowserSession;

/**
 * Opens a URL in the phone's browser session, or through the MIDlet when there is none.
 */
public class LaunchTask implements Runnable {
	private MIDlet midlet;
	private String url;

	public LaunchTask(MIDlet midlet, String url) {
		this.midlet = midlet;
		this.url = url;
	}

	public void run() {
		BrowserSession session = GameCanvas.findBrowserSession();
		if (session != null) {
			session.displayPage(url);
			return;
		}
		try {
			midlet.platformRequest(url);
		} catch (Exception e) {
		}
	}
}
