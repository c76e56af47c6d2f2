/**
 * One leaderboard a page: its title and rows. Left and right page through ResponseReader's
 * entries.
 */
public class ScoreScreen {
	/** The entry the server marked as the player's. */
	public static int selectedEntry;
	/**
	 * This indexes ResponseReader.entries for the page shown. update moves it modulo the entry
	 * count, and draw adds " *" to the title when it equals selectedEntry.
	 */
	public static int entryIndex;
	public static int defaultEntry = 0;
	private static String title;
	private static String heading;
	private static String[] rows;
	private static BitmapFont font;

	/**
	 * Keeps the page text and font for draw. update reuses the stored heading and font when
	 * paging, so show must run before update or draw.
	 */
	public static void show(String pageTitle, String[] pageRows, String head, BitmapFont f) {
		Display2.prepareScreen();
		title = pageTitle;
		rows = pageRows;
		heading = head;
		font = f;
		Display2.screen = Display2.SCORES;
		Display2.finishScreenSetup();
	}

	static void update() {
		int count = ResponseReader.entries == null ? 0 : ResponseReader.entries.length;
		// A step of count - 1 goes back one page modulo count: with 3 entries at index 0, (0 + 2)
		// % 3 = 2.
		int step = InputHandler.isPressed(32) ? 1 : InputHandler.isPressed(64) ? count - 1 : 0;
		// With one entry or none there is nothing to page to, and this guard also keeps the modulo
		// away from a count of 0.
		if (count > 1 && step != 0) {
			entryIndex = (entryIndex + step) % count;
			ResponseReader.Entry e = ResponseReader.entries[entryIndex];
			show(e.title, e.rows, heading, font);
		}
	}

	static void draw() {
		Screen.clear(0x000020);
		MenuScreen.drawTitle(heading);
		// Rows start below the title band, one font height plus 12 pixels down.
		int y = font.getHeight() + 12;
		font.drawString(title + (entryIndex == selectedEntry ? " *" : ""), Config.centerX, y, 17);
		y += font.getHeight() + 6;
		for (int i = 0; rows != null && i < rows.length; i++) {
			font.drawString(rows[i], 8, y, 20);
			y += font.getHeight();
		}
	}
}
