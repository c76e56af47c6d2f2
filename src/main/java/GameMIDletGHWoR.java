import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It checks the licence first; only an allowed result starts the game.
 */
public class GameMIDletGHWoR extends MIDlet {
	public static boolean recreatePlayers = false;
	public static boolean stopAllOnPlay = true;
	private boolean started = false;

	protected void startApp() {
		if (started) {
			return;
		}
		started = true;
		new Thread() {
			public void run() {
				if (checkLicence()) {
					startGame();
				}
			}
		}.start();
	}

	/**
	 * Shows the licence screen and asks LicenseCanvas; a refusal stays on that screen.
	 */
	public boolean checkLicence() {
		Config.midlet = this;
		Config.setup(true);
		LicenseCanvas check = new LicenseCanvas(Config.getProperty("Glu-MRC-URL", ""), Config.gameId,
				(byte) Integer.parseInt(Config.getProperty("Glu-Channel-Id", "0")), Config.getProperty("Glu-User-Id", ""),
				Config.features[2] ? "128" : Config.getProperty("MIDlet-Version", "1.0"), this);
		Config.licenseState = check.validate();
		if (allowed(Config.licenseState)) {
			return true;
		}
		check.setStatus("License not valid");
		return false;
	}

	/**
	 * 0 is allowed; in demo mode so is -1, for which LicenseCanvas sets licensed.
	 */
	static boolean allowed(int result) {
		return result == 0 || (Config.features[2] && result == -1);
	}

	/**
	 * The game after the licence check: the canvas on screen and the game thread running.
	 */
	public void startGame() {
		Config.canvas = new GameCanvas();
		Config.canvas.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(Config.canvas);
		Config.runningThread = new Thread(Config.canvas);
		Config.runningThread.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		Config.exiting = true;
		SoundManager.stopAll();
	}
}
