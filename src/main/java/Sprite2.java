/*
 * Wraps an MIDP Image. One constructor decodes encoded image bytes and falls back to a blank 1 by
 * 1 image when decoding throws. The other crops a region out of another sprite's image.
 */
import javax.microedition.lcdui.Image;

/**
 * An image, built from a PNG resource or cropped from another sprite.
 */
public class Sprite2 {
	public Image image;

	public Sprite2(byte[] resource) {
		try {
			image = Image.createImage(resource, 0, resource.length);
		} catch (Exception e) {
			image = Image.createImage(1, 1);
		}
	}

	public Sprite2(Sprite2 source, int x, int y, int w, int h) {
		// The size is cut to what is left right of x and below y, so an oversized request stops at
		// the edge: with a source 64 wide, x 50 and w 32, the width is 14.
		image = Image.createImage(source.image, x, y, Math.min(w, source.getWidth() - x),
				Math.min(h, source.getHeight() - y), 0);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public void draw(int x, int y) {
		Graphics2.g.drawImage(image, x, y, 20);
	}

	/**
	 * Draws the whole image through drawRegion, so a transform such as a mirror can be applied
	 * around the anchor.
	 */
	public void drawAnchored(int x, int y, int anchor, int transform) {
		Graphics2.drawRegion(image, 0, 0, getWidth(), getHeight(), transform, x, y, anchor);
	}
}
