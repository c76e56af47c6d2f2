import java.io.DataInputStream;
import java.io.IOException;

/**
 * A timed animation of a sprite: a short count of key times (int ms); the sprite is shown from
 * each even key to the next odd one and runs from the key that started it.
 */
class AnimationBase {
	/** The index of the last marker at or before the time given to updateMarkerIndex, or -1. */
	public static int currentMarker = -1;
	protected AnimatedSprite animSprite;
	private int[] keyTimes;

	public AnimationBase(AnimatedSprite sprite, DataInputStream stream) throws IOException {
		animSprite = sprite;
		keyTimes = new int[stream.readShort()];
		for (int i = 0; i < keyTimes.length; i++) {
			keyTimes[i] = stream.readInt();
		}
	}

	public static void updateMarkerIndex(int time, int[] times) {
		currentMarker = -1;
		for (int i = 0; i < times.length && times[i] <= time; i++) {
			currentMarker = i;
		}
	}

	public void updateMarkers(int time) {
		updateMarkerIndex(time, keyTimes);
		boolean shown = currentMarker != -1 && currentMarker % 2 == 0;
		animSprite.setVisible(shown);
		if (shown) {
			animSprite.setTime(time - keyTimes[currentMarker]);
		}
	}
}
