/**
 * The current screen, its soft keys and its arrows. Each screen's show() calls prepareScreen,
 * sets screen and calls finishScreenSetup; update and render go to that screen.
 */
public class Display2 {
	public static final int NONE = 0;
	public static final int MENU = 1;
	public static final int ALERT = 2;
	public static final int PROGRESS = 3;
	public static final int SCORES = 4;
	public static final int TRACKS = 5;
	public static final int PROFILE = 6;

	/**
	 * One of the constants above; NONE draws no main screen.
	 */
	public static int screen = NONE;
	public static FrameSprite leftArrow;
	public static FrameSprite rightArrow;
	public static MarqueeText titleMarquee = new MarqueeText();
	public static MarqueeText subtitleMarquee = new MarqueeText();

	public static void init() {
		leftArrow = new FrameSprite(5, 0);
		leftArrow.setAnimation(0);
		// Anchor 3 centres the arrow on its position both ways, per FrameSprite.computeBounds.
		leftArrow.setAnchor(3);
		rightArrow = new FrameSprite(5, 0);
		rightArrow.setAnimation(1);
		rightArrow.setAnchor(3);
		resetMarquees();
	}

	public static void reset() {
		prepareScreen();
		Config.repaint = true;
	}

	/**
	 * Clears every screen's active flag, so only the screen set next responds.
	 */
	public static void prepareScreen() {
		screen = NONE;
		MenuScreen.isOpen = false;
		ChapterScreen.active = false;
		ResultScreen.active = false;
		ItemPicker.active = false;
		PauseHandler.clear();
	}

	public static void finishScreenSetup() {
		resetMarquees();
		Config.repaint = true;
	}

	public static void resetMarquees() {
		titleMarquee.reset();
		subtitleMarquee.reset();
	}

	public static void update(int ms) {
		if (leftArrow != null) {
			leftArrow.update(ms);
			rightArrow.update(ms);
		}
		// These three are updated every frame, whatever screen is set.
		ChapterScreen.update(ms);
		ItemPicker.update(ms);
		ResultScreen.handleKey(ms);
		switch (screen) {
		case MENU:
			MenuScreen.update();
			break;
		case ALERT:
			AlertScreen.update();
			break;
		case PROGRESS:
			ProgressBar.animate(ms);
			break;
		case SCORES:
			ScoreScreen.update();
			break;
		case TRACKS:
			TrackSelect.update();
			break;
		case PROFILE:
			ProfileStore.update();
			break;
		}
	}

	public static void render() {
		ChapterScreen.draw();
		ItemPicker.draw();
		ResultScreen.draw();
		switch (screen) {
		case MENU:
			MenuScreen.draw();
			break;
		case ALERT:
			AlertScreen.draw();
			break;
		case PROGRESS:
			ProgressBar.draw();
			break;
		case SCORES:
			ScoreScreen.draw();
			break;
		case TRACKS:
			TrackSelect.draw();
			break;
		case PROFILE:
			ProfileStore.draw();
			break;
		}
		// Arrows show only on a chapter screen with more than one page, or when the picker is
		// open.
		if ((ChapterScreen.active && ChapterScreen.count > 1) || (ItemPicker.active)) {
			leftArrow.draw();
			rightArrow.draw();
		}
		drawSoftKeys();
	}

	/**
	 * Bit 1 shows the select label, bit 4 the change label, bit 2 the back label.
	 */
	private static void drawSoftKeys() {
		BitmapFont font = GameFlow.textFont;
		// No soft keys during a song (states 100 and up) or before the font loads.
		if (font == null || InputHandler.softKeys == 0 || GameFlow.state >= 100) {
			return;
		}
		Screen.resetClip();
		int y = Config.screenHeight - font.getHeight();
		if ((InputHandler.softKeys & 1) != 0) {
			// Select wins over Change when both bits are set; anchors 20 and 24 are top-left and
			// top-right.
			font.drawString("Select", 2, y, 20);
		} else if ((InputHandler.softKeys & 4) != 0) {
			font.drawString("Change", 2, y, 20);
		}
		if ((InputHandler.softKeys & 2) != 0) {
			font.drawString("Back", Config.screenWidth - 2, y, 24);
		}
	}

	/**
	 * Re-wraps each screen's text after the screen size changes.
	 */
	public static void relayout(boolean init) {
		PauseHandler.relayout();
		AlertScreen.refresh();
		ChapterScreen.refresh();
		ItemPicker.refresh();
		ResultScreen.refresh();
		Config.repaint = true;
	}
}
