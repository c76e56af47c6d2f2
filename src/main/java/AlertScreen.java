/**
 * A page of wrapped text under a title; up and down scroll it.
 */
public class AlertScreen {
	public static String text;
	public static String title;
	public static BitmapFont font;
	private static int x;
	private static int y;
	private static int width;
	private static int height;
	private static char[][] lines;
	private static int firstLine;

	/**
	 * The area is always the whole screen.
	 */
	public static void show(String body, String heading, BitmapFont f, int anchor) {
		showInArea(body, heading, f, 0, 0, Config.screenWidth, Config.screenHeight);
	}

	public static void showInArea(String body, String heading, BitmapFont f, int areaX, int areaY, int w, int h) {
		// Other screens are closed before this one is set, as Display2 expects.
		Display2.prepareScreen();
		text = body;
		title = heading;
		font = f;
		x = areaX;
		y = areaY;
		width = w;
		height = h;
		Display2.screen = Display2.ALERT;
		refresh();
		Display2.finishScreenSetup();
	}

	/**
	 * Wraps text again, after it changed or the screen size did.
	 */
	public static void refresh() {
		if (font == null) {
			return;
		}
		// Wraps to the area's width, capped at the screen, less a 12 px margin, and scrolls back
		// to the top.
		lines = font.wrapText(text == null ? "" : text, Math.min(width, Config.screenWidth) - 12);
		firstLine = 0;
		Config.repaint = true;
	}

	static void update() {
		if (InputHandler.isPressed(4) && firstLine > 0) {
			firstLine--;
		} else if (InputHandler.isPressed(8) && firstLine < lines[1].length - 1) {
			firstLine++;
		}
	}

	static void draw() {
		Screen.clear(0x000020);
		MenuScreen.drawTitle(title);
		// Text starts below the title, or 6 px down when there is none.
		int top = y + (title == null ? 6 : font.getHeight() + 12);
		int lineY = top;
		int bottom = Math.min(y + height, Config.viewHeight) - font.getHeight();
		// Lines are drawn until the next would cross bottom, which keeps the soft-key row clear.
		for (int i = firstLine; i < lines[1].length && lineY + font.getHeight() <= bottom; i++) {
			font.drawCharsClipped(lines[0], lines[1][i], lines[2][i], x + width / 2, lineY, 0, 0, Config.screenWidth,
					Config.screenHeight, 17);
			lineY += font.getHeight();
		}
	}
}
