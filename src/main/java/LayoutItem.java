/**
 * One rectangle of a screen layout, in pixels.
 */
public class LayoutItem {
	int x;
	int y;
	int width;
	int height;
	boolean visible;

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isVisible() {
		return visible;
	}
}
