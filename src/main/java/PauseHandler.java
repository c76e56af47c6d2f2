import java.io.DataInputStream;

/**
 * The layout of the current screen and its slide. A layout resource is a byte item count, a byte
 * content item index, then per item the bytes visible, x, y, width and height, in percent of the
 * screen. state: -1 idle, 0 and 1 shown, 4 hands stored keys back, 5 sliding.
 */
public class PauseHandler {
	public static final int rectX = 0;
	public static final int rectY = 1;
	public static final int rectWidth = 2;
	public static final int rectHeight = 3;
	public static final int rectSize = 4;

	public static int state = -1;
	public static int direction;
	public static int contentItem;
	public static boolean selectPressed;
	public static boolean backPressed;
	public static boolean firePressed;
	/** The running slide; its update is true once SLIDE_MS have passed. */
	public static PauseHandler transition = new PauseHandler();

	private static final int SLIDE_MS = 300;
	private static byte[] percents;
	private static LayoutItem[] items = new LayoutItem[0];
	private static final LayoutItem hidden = new LayoutItem();
	private int elapsed;

	public boolean update(int ms) {
		elapsed += ms;
		Config.repaint = true;
		return elapsed >= SLIDE_MS;
	}

	public static void loadLayout(int id) {
		try {
			DataInputStream in = ResourceLoader.readRecord(id);
			int count = in.readUnsignedByte();
			contentItem = in.readUnsignedByte();
			percents = new byte[count * 5];
			in.readFully(percents);
			in.close();
		} catch (Exception e) {
			percents = new byte[0];
		}
		relayout();
		state = 0;
	}

	public static void clear() {
		percents = null;
		items = new LayoutItem[0];
		state = -1;
	}

	public static void relayout() {
		if (percents == null) {
			return;
		}
		items = new LayoutItem[percents.length / 5];
		for (int i = 0; i < items.length; i++) {
			LayoutItem item = new LayoutItem();
			item.visible = percents[i * 5] != 0;
			item.x = percents[i * 5 + 1] * Config.screenWidth / 100;
			item.y = percents[i * 5 + 2] * Config.screenHeight / 100;
			item.width = percents[i * 5 + 3] * Config.screenWidth / 100;
			item.height = percents[i * 5 + 4] * Config.screenHeight / 100;
			items[i] = item;
		}
	}

	public static LayoutItem getItem(int i) {
		return i < items.length ? items[i] : hidden;
	}

	/**
	 * Fills rect with item i's rectangle; false when the item is missing or hidden.
	 */
	public static boolean getRect(int i, int[] rect) {
		LayoutItem item = getItem(i);
		rect[rectX] = item.x;
		rect[rectY] = item.y;
		rect[rectWidth] = item.width;
		rect[rectHeight] = item.height;
		return item.visible;
	}

	/**
	 * Draws each visible item as a panel; while sliding, the panels move in the slide's direction.
	 */
	public static void drawLayout() {
		int shift = 0;
		if (state == 5) {
			shift = Config.screenWidth * Math.min(transition.elapsed, SLIDE_MS) / SLIDE_MS / 4;
			shift = direction == 4 ? -shift : shift;
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i].visible && i != contentItem) {
				Graphics2.setColor(0x203050);
				Graphics2.fillRect(items[i].x + shift, items[i].y, items[i].width, items[i].height);
			}
		}
	}

	/**
	 * Moves a newly shown layout to its shown state.
	 */
	public static void handleKey(int ms) {
		if (state == 0) {
			state = 1;
		}
	}

	public static void setState(int s) {
		state = s;
		transition.elapsed = 0;
	}

	/**
	 * Leaves the layout; the stored keys are handed back on the next frame.
	 */
	public static void exit() {
		state = 4;
	}
}
