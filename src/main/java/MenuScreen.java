/**
 * A list of entries under a title, with an optional body text above them. Up and down move the
 * cursor; the list scrolls to keep it in view.
 */
public class MenuScreen {
	public static String[] items;
	public static int cursor;
	public static boolean isOpen;
	public static int savedIndex;
	/** Text wrapped by BitmapFont.wrapText: the chapter page, or the body of a dialog. */
	public static char[][] wrappedText;
	public static String title;
	public static BitmapFont font;
	private static int scroll;

	public static void show(String[] entries, String heading, BitmapFont f) {
		showDialog(entries, heading, null, f, -1);
	}

	public static void showDialog(String[] entries, String heading, String body, BitmapFont f, int layoutId) {
		Display2.prepareScreen();
		items = entries;
		title = heading;
		font = f;
		cursor = 0;
		scroll = 0;
		wrappedText = body == null ? null : f.wrapText(body, Config.screenWidth - 16);
		if (layoutId != -1) {
			PauseHandler.loadLayout(layoutId);
		}
		isOpen = true;
		Display2.screen = Display2.MENU;
		Display2.finishScreenSetup();
	}

	public static int getSelectedIndex() {
		return cursor;
	}

	public static String getSelectedText() {
		return items == null || cursor >= items.length ? "" : items[cursor];
	}

	public static void setSelectedIndex(int i) {
		if (items != null && i >= 0 && i < items.length) {
			cursor = i;
		}
	}

	public static void resetScroll() {
		scroll = 0;
	}

	static void update() {
		if (items == null || items.length == 0) {
			return;
		}
		if (InputHandler.isPressed(4)) {
			cursor = (cursor + items.length - 1) % items.length;
		} else if (InputHandler.isPressed(8)) {
			cursor = (cursor + 1) % items.length;
		}
	}

	public static void drawTitle(String heading) {
		if (heading == null || GameFlow.textFont == null) {
			return;
		}
		Screen.resetClip();
		Graphics2.setColor(0x602000);
		Graphics2.fillRect(0, 0, Config.screenWidth, GameFlow.textFont.getHeight() + 6);
		GameFlow.textFont.drawString(heading, Config.centerX, 3, 17);
	}

	/**
	 * Draws wrapped text lines from y down, centred on the screen; returns the y below them.
	 */
	static int drawLines(char[][] text, BitmapFont f, int y) {
		for (int i = 0; i < text[1].length; i++) {
			f.drawCharsClipped(text[0], text[1][i], text[2][i], Config.centerX, y, 0, 0, Config.screenWidth,
					Config.viewHeight, 17);
			y += f.getHeight();
		}
		return y;
	}

	static void draw() {
		Screen.clear(0x000020);
		PauseHandler.drawLayout();
		drawTitle(title);
		int lineHeight = font.getHeight() + 4;
		int y = (title == null ? 4 : font.getHeight() + 12);
		if (wrappedText != null) {
			y = drawLines(wrappedText, font, y) + 6;
		}
		int rows = Math.max(1, (Config.viewHeight - y) / lineHeight);
		if (cursor < scroll) {
			scroll = cursor;
		} else if (cursor >= scroll + rows) {
			scroll = cursor - rows + 1;
		}
		for (int i = scroll; i < items.length && i < scroll + rows; i++) {
			if (i == cursor) {
				Graphics2.setColor(0xa04000);
				Graphics2.fillRect(8, y, Config.screenWidth - 16, lineHeight);
			}
			font.drawString(items[i], Config.centerX, y + 2, 17);
			y += lineHeight;
		}
	}
}
