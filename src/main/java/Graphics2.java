/*
 * Routes every drawing call to the one Graphics stored in g by setGraphics, so that call must come
 * before any other. Each other method hands its arguments to g unchanged. The one exception is
 * drawString, which turns anchor 0 into a top-left anchor.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing facade over the Graphics that GameCanvas.paint hands over.
 */
public class Graphics2 {
	public static Graphics g;

	/**
	 * Each other method dereferences g, so drawing before this has run throws a
	 * NullPointerException.
	 */
	public static void setGraphics(Graphics graphics) {
		g = graphics;
	}

	public static void setColor(int color) {
		g.setColor(color);
	}

	public static int getColor() {
		return g.getColor();
	}

	public static void setFont(Font font) {
		g.setFont(font);
	}

	public static void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public static int getClipX() {
		return g.getClipX();
	}

	public static int getClipY() {
		return g.getClipY();
	}

	public static int getClipWidth() {
		return g.getClipWidth();
	}

	public static int getClipHeight() {
		return g.getClipHeight();
	}

	public static void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
		g.drawChars(data, offset, length, x, y, anchor);
	}

	public static void drawString(String s, int x, int y, int anchor) {
		// Anchor 0 becomes 20, which is Graphics.TOP (16) plus Graphics.LEFT (4), so callers can
		// pass 0 for text placed by its top-left corner.
		g.drawString(s, x, y, anchor == 0 ? 20 : anchor);
	}

	public static void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public static void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public static void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public static void drawRegion(Image image, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
		g.drawRegion(image, x, y, w, h, transform, dx, dy, anchor);
	}
}
