/*
 * Reads the application properties into static fields and runs the frame loop that drives input,
 * GameFlow and painting. Most of the game reads its settings from these fields; setup(true) reads
 * only what the licence check needs, before the rest. Background jobs run through startTask, and
 * each one's thread is held in tasks while it runs. Sound and gameplay options are saved to and
 * loaded from record store 2 in one fixed order of fields.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;

/**
 * The JAD settings, the screen size, the game loop and the background tasks.
 */
public class Config {
	public static MIDlet midlet;
	public static GameCanvas canvas;
	public static Thread runningThread;
	public static boolean exiting = false;
	public static boolean paused = false;
	public static boolean repaint = true;
	public static long currentTime;
	/** A slot is non-null while its task's thread runs. */
	public static Thread[] tasks = new Thread[10];

	/** [0] the link entry, [1] the purchase (AP) page, [2] demo mode. */
	public static boolean[] features = new boolean[3];
	public static boolean online;
	public static boolean debug;
	public static String serverUrl;
	public static String linkMode = "0";
	public static String linkUrl;
	public static String linkLabel;
	public static String carrier = "";
	public static String carrierId = "0";
	public static boolean carrierPrompt;
	public static String carrierMessage = "";
	public static String startupMessage;
	public static boolean fullVersion = true;
	public static boolean extended;
	public static byte downloadType = 4;
	public static byte formatId = 1;
	public static int gameId;
	public static String version = "1.0";
	public static String buildInfo = "";
	public static String[] helpValue = new String[] { "" };
	public static boolean muteIntro;
	public static boolean activeOptionHidden;
	public static boolean altMode;
	public static boolean fullScreenWorkaround;
	public static String exitUrl;
	public static int licenseState;
	public static char[] phoneDigits = "          ".toCharArray();
	public static String titleText;

	public static boolean realizeMidi = false;
	public static boolean realizeHq = false;
	public static boolean prefetchMidi = true;
	public static boolean prefetchHq = true;
	public static boolean cpetMidi = false;
	public static boolean cpetHq = false;

	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static int centerX = 120;
	public static int viewHeight = 320;
	public static int lineHeight = 16;
	public static int textX = 120;
	public static int comboOffsetX = 0;

	public static String getProperty(String key, String def) {
		// Without a MIDlet, every property takes its default.
		String value = midlet == null ? null : midlet.getAppProperty(key);
		return value == null ? def : value.trim();
	}

	private static boolean flag(String key) {
		return TextUtil.isTrue(getProperty(key, "false"));
	}

	/**
	 * A missing or unparsable value gives def.
	 */
	private static int number(String key, int def) {
		try {
			return Integer.parseInt(getProperty(key, "" + def));
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Reads the JAD. With licenceOnly set, only what the licence check needs.
	 */
	public static void setup(boolean licenceOnly) {
		// The feature flags and game id are the only fields that the licence check needs.
		features[0] = flag("Glu-Link-Enabled");
		features[1] = flag("Glu-AP-Enabled");
		features[2] = flag("Glu-Demo");
		gameId = number("Glu-Game-Id", 0);
		if (licenceOnly) {
			return;
		}
		online = flag("Glu-Online");
		NetState.connected = online;
		debug = flag("Glu-Debug");
		// The network debug output needs both the debug flag and its own flag.
		ServerLink.debugEnabled = debug && flag("Glu-Net-Debug");
		serverUrl = getProperty("Glu-Server-URL", null);
		linkMode = getProperty("Glu-Link-Mode", "0");
		linkUrl = getProperty("Glu-Link-URL", null);
		linkLabel = getProperty("Glu-Link-Label", null);
		carrier = getProperty("Glu-Carrier", "");
		carrierId = getProperty("Glu-Carrier-Id", "0");
		carrierPrompt = flag("Glu-Carrier-Prompt");
		carrierMessage = getProperty("Glu-Carrier-Message", "");
		startupMessage = getProperty("Glu-Startup-Message", null);
		// Only this flag defaults to true when the property is missing.
		fullVersion = TextUtil.isTrue(getProperty("Glu-Full-Version", "true"));
		extended = flag("Glu-Extended");
		downloadType = (byte) number("Glu-Download-Type", 4);
		formatId = (byte) number("Glu-Format-Id", 1);
		version = getProperty("MIDlet-Version", "1.0");
		buildInfo = getProperty("Glu-Build-Info", "");
		helpValue = new String[] { getProperty("Glu-Help-Value", "") };
		muteIntro = flag("Glu-Mute-Intro");
		activeOptionHidden = flag("Glu-Hide-Sound-Option");
		altMode = flag("Glu-Alt-Mode");
		fullScreenWorkaround = flag("Glu-Fullscreen-Workaround");
		Settings.reducedModes = flag("Glu-Reduced-Modes");
	}

	public static void setSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
		centerX = w >> 1;
		textX = centerX;
		// Leaves one font-height row at the bottom for soft keys: 320 px with a 16 px font gives
		// 304. 16 is used before the font loads.
		viewHeight = h - (GameFlow.textFont == null ? 16 : GameFlow.textFont.getHeight());
		lineHeight = GameFlow.textFont == null ? 16 : GameFlow.textFont.getHeight();
	}

	public static void resize(int w, int h) {
		setSize(w, h);
		GameFlow.relayout(false);
	}

	/**
	 * The game loop: a frame every 40 ms while not paused. State 42 leaves the MIDlet, opening the
	 * exit URL when one is set.
	 */
	public static void run() {
		// elapsed covers the whole previous loop, sleep included, so game time follows the wall
		// clock.
		long last = System.currentTimeMillis();
		// Ends when exiting or when another thread replaces runningThread.
		while (!exiting && runningThread == Thread.currentThread()) {
			long now = System.currentTimeMillis();
			int elapsed = (int) (now - last);
			last = now;
			currentTime = now;
			// While paused, nothing updates or paints, but last still moves on, so the first frame
			// after resume is not given the whole paused time.
			if (!paused) {
				InputHandler.update();
				GameFlow.update(elapsed);
				FrameTimer.frame(elapsed);
				if (GameFlow.state == 42) {
					exit();
					return;
				}
				// The flag is cleared before painting, so a request made during paint gives
				// another frame; serviceRepaints waits for the paint to finish.
				if (repaint) {
					repaint = false;
					canvas.repaint();
					canvas.serviceRepaints();
				}
			}
			// Pads the frame to 40 ms, at least 5: 12 ms of work sleeps 28 ms.
			GameUtil.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
		}
	}

	static void exit() {
		exiting = true;
		SoundManager.stopAll();
		// The exit URL is opened before the MIDlet is destroyed.
		if (exitUrl != null) {
			GameCanvas.launch(midlet, exitUrl);
		}
		midlet.notifyDestroyed();
	}

	public static void paintFrame() {
		Screen.reset();
		Screen.clear(0);
		GameFlow.render();
	}

	/**
	 * The game is hidden: sound stops and, with openMenu set, a running song opens its pause menu.
	 */
	public static void pause(boolean openMenu) {
		paused = true;
		SoundManager.stopAll();
		if (openMenu && Account.gameRunning) {
			Account.openRequested = true;
		}
	}

	public static void resume() {
		paused = false;
		repaint = true;
	}

	/**
	 * Runs task n on its own thread: 0 loads the intro assets, 6 the track list, 7 logs in, 8 sends
	 * the scores, 9 loads the chapters.
	 */
	public static void startTask(final int n, final Object arg) {
		// Any Throwable is caught so that the slot below is always cleared.
		Thread t = new Thread() {
			public void run() {
				try {
					switch (n) {
					case 0:
						GameFlow.loadAssets();
						break;
					case 6:
						// The track list waits for a running login to end.
						Thread login = tasks[7];
						if (login != null) {
							login.join();
						}
						ItemStore.reload(online && GameFlow.pendingRestart);
						break;
					case 7:
						Session.loginName = Session.profileName;
						if (ServerLink.login(Session.loginName, 0) && ServerLink.status == 4) {
							// The profile id is stored and saved only when the login succeeds.
							Session.profileId = Session.sessionId;
							Session.save();
						}
						break;
					case 8:
						ServerLink.sendTrackInfo();
						break;
					case 9:
						// Pages are strings 570360347 on; a page is open once as many tracks are scored.
						boolean[] open = new boolean[11];
						int scored = 0;
						for (int i = 0; ItemStore.items != null && i < ItemStore.items.length; i++) {
							scored += ItemStore.items[i].getScore() > 0 ? 1 : 0;
						}
						for (int i = 0; i < open.length; i++) {
							open[i] = i <= scored;
						}
						ChapterScreen.load(570360347, open, -1, open.length);
						break;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				tasks[n] = null;
			}
		};
		// The slot is filled before start, so a check right after startTask sees the task running.
		tasks[n] = t;
		t.start();
	}

	/**
	 * Record store 2: sound on, volume, the sound entry and the gameplay toggles.
	 */
	public static void loadSettings() {
		// With no record, the current values stay.
		byte[] data = InputMapper.readRecord(2, 1);
		if (data == null) {
			return;
		}
		// Reads must follow saveSettings' write order; a failed read keeps the fields read before
		// it.
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			SoundManager.enabled = in.readBoolean();
			SoundManager.volume = in.readInt();
			SoundManager.active = in.readBoolean();
			Settings.unlockAllTracks = in.readBoolean();
			Settings.forceReady = in.readBoolean();
			// Keeps the song volume in step with the sound settings.
			Account.volume = SoundManager.volume;
		} catch (Exception e) {
		}
	}

	public static void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(SoundManager.enabled);
			out.writeInt(SoundManager.volume);
			out.writeBoolean(SoundManager.active);
			out.writeBoolean(Settings.unlockAllTracks);
			out.writeBoolean(Settings.forceReady);
			InputMapper.writeRecord(2, 1, bytes.toByteArray());
		} catch (Exception e) {
		}
	}
}
