/**
 * The track list: each track's title and artist, locked tracks marked. Up and down move the
 * selection.
 */
public class TrackSelect {
	/**
	 * This indexes ItemStore.items. show resets it to 0 when the list has shrunk below it, and
	 * update wraps it within the list.
	 */
	public static int selected;
	/**
	 * This is the first track drawn. draw moves it just far enough to keep the selection on
	 * screen.
	 */
	public static int scroll;
	/**
	 * Per track, this counts the TrackFlags entries with that song id and a non-zero flag.
	 * cachedCounts is 1 when AudioCache holds the song.
	 */
	public static int[] midiCounts = new int[0];
	public static int[] cachedCounts = new int[0];
	/**
	 * The icon is built on the first show only, from sprite group 2, animation 7. Its width is
	 * taken from FrameSprite.bounds[4] after computeBounds.
	 */
	public static FrameSprite icon;
	public static int iconWidth;
	private static String title;
	private static BitmapFont font;

	/**
	 * With no items given, the tracks are ItemStore's; counts, when given, are the licensed and
	 * cached counts per track, otherwise they come from TrackFlags and the song cache.
	 */
	public static void show(ItemEntry[] items, int[][] counts, String heading, BitmapFont f) {
		Display2.prepareScreen();
		if (items != null) {
			ItemStore.items = items;
		}
		// This is read after items may have replaced the list, so the counts match the list being
		// shown.
		int n = ItemStore.items.length;
		if (counts != null) {
			midiCounts = counts[0];
			cachedCounts = counts[1];
		} else {
			midiCounts = new int[n];
			cachedCounts = new int[n];
			for (int i = 0; i < n; i++) {
				int id = ItemStore.items[i].id;
				// Duplicate ids each count: a song id listed twice with non-zero flags gives 2.
				for (int j = 0; j < TrackFlags.songIds.length; j++) {
					if (TrackFlags.songIds[j] == id && TrackFlags.flags[j] != 0) {
						midiCounts[i]++;
					}
				}
				cachedCounts[i] = AudioCache.indexOfSong(id) > -1 ? 1 : 0;
			}
		}
		if (selected >= n) {
			selected = 0;
		}
		title = heading;
		font = f;
		if (icon == null) {
			icon = new FrameSprite(2, 0);
			icon.setAnimation(7);
			icon.computeBounds();
			iconWidth = FrameSprite.bounds[4];
		}
		Display2.screen = Display2.TRACKS;
		Display2.finishScreenSetup();
	}

	static void update() {
		int n = ItemStore.items.length;
		if (InputHandler.isPressed(4)) {
			// Adding n - 1 before the modulo moves up with wraparound: from 0 of 5 tracks it gives
			// 4.
			selected = (selected + n - 1) % n;
		} else if (InputHandler.isPressed(8)) {
			selected = (selected + 1) % n;
		}
	}

	static void draw() {
		Screen.clear(0x000020);
		MenuScreen.drawTitle(title);
		// Each track takes two text lines, title and artist, plus 4 pixels.
		int lineHeight = font.getHeight() * 2 + 4;
		int y = font.getHeight() + 12;
		// For example, with viewHeight 300 and font height 14: y is 26, lineHeight is 32, and (300
		// - 26 - 14) / 32 gives 8 rows. There is never fewer than 1 row.
		int rows = Math.max(1, (Config.viewHeight - y - font.getHeight()) / lineHeight);
		if (selected < scroll) {
			scroll = selected;
		} else if (selected >= scroll + rows) {
			scroll = selected - rows + 1;
		}
		for (int i = scroll; i < ItemStore.items.length && i < scroll + rows; i++) {
			ItemEntry item = ItemStore.items[i];
			if (i == selected) {
				Graphics2.setColor(0xa04000);
				Graphics2.fillRect(4, y, Config.screenWidth - 8, lineHeight);
			}
			// Anchor 20 is left and top in MIDP Graphics, so the title starts at x 8, with locked
			// tracks prefixed.
			font.drawString((item.unlocked ? "" : "[Locked] ") + item.names[0], 8, y + 2, 20);
			font.drawString(item.names[1], 16, y + 2 + font.getHeight(), 20);
			// Only a positive score is drawn, right-aligned at the screen edge by anchor 24 (right
			// and top) on the artist line.
			if (item.getScore() > 0) {
				font.drawString("" + item.getScore(), Config.screenWidth - 8, y + 2 + font.getHeight(), 24);
			}
			y += lineHeight;
		}
	}
}
