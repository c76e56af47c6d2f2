// Stand-in for the BlackBerry browser session: "showing" a page prints and remembers its URL.
package net.rim.blackberry.api.browser;

public class BrowserSession {
    public static String lastUrl;
    public final String uid;

    BrowserSession(String uid) {
        this.uid = uid;
    }

    public void displayPage(String url) {
        lastUrl = url;
        System.out.println("Browser " + uid + ": " + url);
    }
}
