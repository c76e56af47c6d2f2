/**
 * A frame animation of a sprite group. The position is the anchor point; each frame is drawn at
 * its offset from it. state is the animation, frame the frame within it.
 */
public class FrameSprite {
	/** Filled by computeBounds: [0] x, [1] y, [2] right, [3] bottom, [4] width, [5] height. */
	public static int[] bounds = new int[6];

	public int group;
	public int palette;
	public int state;
	public int frame;
	public int anchorX;
	public int anchorY;
	private int anchor = 20;
	private boolean loop = true;
	private boolean playing = true;
	private int time;

	public FrameSprite() {
	}

	public FrameSprite(int group, int palette) {
		this.group = group;
		this.palette = palette;
		SpriteLoader.load(group, palette);
	}

	private short[][] frames() {
		short[][][] anims = SpriteLoader.frames[group];
		return anims == null || state >= anims.length ? null : anims[state];
	}

	public void setAnimation(int a) {
		setAnimation(a, true);
	}

	public void setAnimation(int a, boolean loop) {
		state = a;
		this.loop = loop;
		frame = 0;
		time = 0;
	}

	public void playAnimation(int a, boolean loop) {
		setAnimation(a, loop);
		playing = true;
	}

	public void play(int a, boolean loop, int start) {
		playAnimation(a, loop);
		setFrame(start);
	}

	public void setFrame(int f) {
		frame = Math.max(0, Math.min(f, getFrameCount() - 1));
		time = 0;
	}

	public int getFrameCount() {
		short[][] f = frames();
		return f == null ? 0 : f.length;
	}

	public void setAnchor(int a) {
		anchor = a;
	}

	public void setPalette(int p) {
		palette = p;
		SpriteLoader.load(group, p);
	}

	public void togglePlaying() {
		playing = !playing;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void update(int ms) {
		if (playing) {
			advance(ms);
		}
	}

	/**
	 * Moves the animation on by ms. A non-looping animation stops on its last frame.
	 */
	public void advance(int ms) {
		short[][] f = frames();
		if (f == null || f.length == 0) {
			return;
		}
		time += ms;
		while (time >= f[frame][6] && f[frame][6] > 0) {
			time -= f[frame][6];
			if (frame + 1 < f.length) {
				frame++;
			} else if (loop) {
				frame = 0;
			} else {
				time = 0;
				playing = false;
				return;
			}
		}
	}

	public void reset() {
		frame = 0;
		time = 0;
		playing = true;
	}

	public void setPosition(int x, int y) {
		anchorX = x;
		anchorY = y;
	}

	public void computeBounds() {
		short[][] f = frames();
		if (f == null || f.length == 0) {
			for (int i = 0; i < 6; i++) {
				bounds[i] = 0;
			}
			return;
		}
		short[] fr = f[frame];
		int x = anchorX + fr[0];
		int y = anchorY + fr[1];
		if ((anchor & 1) != 0) {
			x -= fr[2] / 2;
		} else if ((anchor & 8) != 0) {
			x -= fr[2];
		}
		if ((anchor & 2) != 0) {
			y -= fr[3] / 2;
		} else if ((anchor & 32) != 0) {
			y -= fr[3];
		}
		bounds[0] = x;
		bounds[1] = y;
		bounds[2] = x + fr[2];
		bounds[3] = y + fr[3];
		bounds[4] = fr[2];
		bounds[5] = fr[3];
	}

	public void paint() {
		short[][] f = frames();
		if (f == null || f.length == 0) {
			return;
		}
		computeBounds();
		short[] fr = f[frame];
		Graphics2.drawRegion(SpriteLoader.images[group].image, fr[4], fr[5], fr[2], fr[3], 0, bounds[0], bounds[1], 20);
	}

	public void draw() {
		paint();
	}

	public void draw(int x, int y) {
		setPosition(x, y);
		paint();
	}

	/**
	 * Draws at x, y and keeps the sprite's own position.
	 */
	public void drawAt(int x, int y) {
		int ox = anchorX;
		int oy = anchorY;
		draw(x, y);
		setPosition(ox, oy);
	}
}
