/**
 * A HUD animation (group 2, animation id) that is shown at a given time of its run.
 */
class AnimatedSprite {
	public int x;
	public int y;
	private FrameSprite sprite;
	private boolean visible = true;

	public AnimatedSprite(int id) {
		sprite = new FrameSprite(2, 0);
		sprite.setAnimation(id);
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean isVisible() {
		return visible;
	}

	/** The run's length in ms: the durations of its frames. */
	public int getLength() {
		short[][][] anims = SpriteLoader.frames[2];
		int length = 0;
		for (int i = 0; anims != null && sprite.state < anims.length && i < anims[sprite.state].length; i++) {
			length += anims[sprite.state][i][6];
		}
		return Math.max(1, length);
	}

	public void setTime(int ms) {
		sprite.setFrame(0);
		sprite.advance(ms);
	}

	public void draw() {
		if (visible) {
			sprite.draw(x, y);
		}
	}

	public void release() {
		visible = false;
		sprite = new FrameSprite();
	}
}
