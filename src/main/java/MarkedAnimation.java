/*
 * Extends AnimationBase with a marker table read from the stream after the base data, and drives
 * one hidden AnimatedSprite that shows while the current marker is flagged to loop. updateMarkers
 * keeps that sprite at the owner's position and time on each call, and releaseMarker frees it.
 */
import java.io.DataInputStream;
import java.io.IOException;

class MarkedAnimation extends AnimationBase {
	private int[] markerTimes;
	private byte[] markerIds;
	private boolean[] markerLoops;
	private AnimatedSprite marker;

	public MarkedAnimation(AnimatedSprite sprite, DataInputStream stream) throws IOException {
		super(sprite, stream);
		short count = stream.readShort();
		markerTimes = new int[count];
		markerIds = new byte[count];
		markerLoops = new boolean[count];
		for (int i = 0; i < count; i++) {
			markerTimes[i] = stream.readInt();
			markerIds[i] = stream.readByte();
			markerLoops[i] = (stream.readByte() != 0);
			// Only the first entry's id builds the marker sprite; later ids are stored but build
			// nothing.
			if (marker == null) {
				marker = new AnimatedSprite(markerIds[i]);
				marker.setVisible(false);
			}
		}
	}

	public void updateMarkers(int time) {
		super.updateMarkers(time);
		if (marker != null) {
			if (!animSprite.isVisible()) {
				marker.setVisible(false);
				return;
			}
			AnimationBase.updateMarkerIndex(time, markerTimes);
			if (AnimationBase.currentMarker != -1 && markerLoops[AnimationBase.currentMarker]) {
				marker.setVisible(true);
				// The time since the marker, wrapped to the owner's length and then to the
				// marker's: 1300 after the marker, with lengths 1000 and 250, gives 300, then 50.
				int loopTime = (time - markerTimes[AnimationBase.currentMarker]) % animSprite.getLength();
				marker.x = animSprite.x;
				marker.y = animSprite.y;
				marker.setTime(loopTime % marker.getLength());
			} else {
				marker.setVisible(false);
			}
		}
	}

	public void releaseMarker() {
		if (marker != null) {
			marker.release();
		}
	}
}
