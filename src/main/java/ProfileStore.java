/**
 * The name entry page. Number keys type letters by repeated presses ('2' gives a, b, c, 2), '#'
 * types a space, '*' deletes; a letter key types itself.
 */
public class ProfileStore {
	/**
	 * Indexed by digit; repeated presses walk the string, so '0' gives a space then '0', and '7'
	 * gives p, q, r, s, 7.
	 */
	private static final String[] KEYS = { " 0", ".,1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
	/**
	 * A press of the same digit within this time changes the last character instead of adding one.
	 */
	private static final int TAP_MS = 1000;

	private static StringBuffer name = new StringBuffer();
	private static String title;
	private static String prompt;
	private static int x;
	private static int y;
	private static int width;
	private static int margin;
	private static int lineHeight;
	private static BitmapFont font;
	/**
	 * -1 makes the next digit start a new character whatever came before.
	 */
	private static int tapKey = -1;
	private static int tapCount;
	private static long tapTime;

	public static void show(String heading, String text, int areaX, int areaY, int w, int m, int lh, BitmapFont f) {
		Display2.prepareScreen();
		title = heading;
		prompt = text;
		x = areaX;
		y = areaY;
		width = w;
		margin = m;
		lineHeight = lh;
		font = f;
		name.setLength(0);
		if (Session.profileName != null) {
			name.append(Session.profileName);
		}
		tapKey = -1;
		InputHandler.setLastKey(-1);
		Display2.screen = Display2.PROFILE;
		Display2.finishScreenSetup();
	}

	public static String getName() {
		return name.toString().trim();
	}

	static void update() {
		// lastKey holds only the latest press, so two keys pressed before this runs are read as
		// one.
		int key = InputHandler.lastKey;
		if (key == -1) {
			return;
		}
		InputHandler.setLastKey(-1);
		long now = System.currentTimeMillis();
		if (key >= '0' && key <= '9') {
			String letters = KEYS[key - '0'];
			// Example: '2' three times within a second gives 'a', then tapCount 1 'b', then 2 'c'.
			// A fourth press gives '2', and a fifth wraps back to 'a'.
			if (key == tapKey && now - tapTime < TAP_MS && name.length() > 0) {
				tapCount = (tapCount + 1) % letters.length();
				name.setCharAt(name.length() - 1, letters.charAt(tapCount));
			} else if (name.length() < 12) {
				tapCount = 0;
				name.append(letters.charAt(0));
			}
			tapKey = key;
			tapTime = now;
		} else if (key == '*' && name.length() > 0) {
			name.setLength(name.length() - 1);
			tapKey = -1;
		} else if (key == '#' && name.length() < 12) {
			name.append(' ');
			tapKey = -1;
		} else if (key >= 'a' && key <= 'z' && name.length() < 12) {
			name.append((char) key);
			tapKey = -1;
		}
	}

	static void draw() {
		Screen.clear(0x000020);
		MenuScreen.drawTitle(title);
		int lineY = y + lineHeight;
		// The prompt is wrapped again on every draw, to the area width less both margins, and the
		// name box sits one line below it.
		lineY = MenuScreen.drawLines(font.wrapText(prompt, width - 2 * margin), font, lineY) + lineHeight;
		Screen.resetClip();
		Graphics2.setColor(0xffffff);
		Graphics2.drawRect(x + margin, lineY - 2, width - 2 * margin, lineHeight + 4);
		font.drawString(name.toString() + "_", x + 2 * margin, lineY, 20);
	}
}
