/**
 * Whole-screen drawing: clearing, and a stack of saved clips.
 */
public class Screen {
	private static int[] clips = new int[32];
	private static int depth = 0;

	public static void clear(int color) {
		Graphics2.setColor(color);
		Graphics2.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
	}

	/**
	 * Drops any translation and saved clips, and clips to the screen.
	 */
	public static void reset() {
		Graphics2.g.translate(-Graphics2.g.getTranslateX(), -Graphics2.g.getTranslateY());
		depth = 0;
		resetClip();
	}

	public static void resetClip() {
		Graphics2.setClip(0, 0, Config.screenWidth, Config.screenHeight);
	}

	public static void saveClip() {
		if (depth + 4 > clips.length) {
			return;
		}
		clips[depth++] = Graphics2.getClipX();
		clips[depth++] = Graphics2.getClipY();
		clips[depth++] = Graphics2.getClipWidth();
		clips[depth++] = Graphics2.getClipHeight();
	}

	public static void restoreClip() {
		if (depth < 4) {
			return;
		}
		depth -= 4;
		Graphics2.setClip(clips[depth], clips[depth + 1], clips[depth + 2], clips[depth + 3]);
	}

	/**
	 * Bitmap text changes the clip for each glyph; these keep the caller's clip.
	 */
	public static void beginDraw() {
		saveClip();
	}

	public static void endDraw() {
		restoreClip();
	}
}
