/**
 * A loading bar. The page form (show, showDialog) fills by itself over a second; the intro form
 * is drawn at a given height over the intro sprite and filled by its caller.
 */
public class ProgressBar {
	public static int progress;
	public static String title;
	public static String text;
	private static BitmapFont font;
	private static int barY;
	private static boolean intro;

	public static void show(String heading, String body) {
		showDialog(heading, body, null);
	}

	public static void showDialog(String heading, String body, String extra) {
		Display2.prepareScreen();
		title = heading;
		text = extra == null ? body : body + "\n" + extra;
		font = GameFlow.textFont;
		barY = Config.screenHeight / 2;
		intro = false;
		progress = 0;
		Display2.screen = Display2.PROGRESS;
		Display2.finishScreenSetup();
	}

	public static void show(String body, BitmapFont f, int y, boolean fill) {
		Display2.prepareScreen();
		title = null;
		text = body;
		font = f;
		barY = y;
		intro = true;
		progress = 0;
		Display2.screen = Display2.PROGRESS;
		Display2.finishScreenSetup();
	}

	static void animate(int ms) {
		if (!intro && progress < 100) {
			progress = Math.min(100, progress + Math.max(1, ms / 10));
			Config.repaint = true;
		}
	}

	/**
	 * Called while the work behind a full bar goes on: the bar runs its last part again.
	 */
	public static void update() {
		progress = 80;
	}

	static void draw() {
		if (!intro) {
			Screen.clear(0x000020);
			MenuScreen.drawTitle(title);
		}
		int w = Config.screenWidth * 3 / 4;
		int x = (Config.screenWidth - w) / 2;
		if (text != null) {
			char[][] lines = font.wrapText(text, Config.screenWidth - 16);
			MenuScreen.drawLines(lines, font, barY - 8 - lines[1].length * font.getHeight());
		}
		Screen.resetClip();
		Graphics2.setColor(0xffffff);
		Graphics2.drawRect(x, barY, w, 8);
		Graphics2.setColor(0xe06000);
		Graphics2.fillRect(x + 2, barY + 2, (w - 3) * Math.min(progress, 100) / 100, 5);
	}
}
