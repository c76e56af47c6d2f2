/**
 * Frame rate over the last second, in tenths of a frame per second.
 */
public class FrameTimer {
	public static int fpsTenths;
	private static int frames;
	private static int time;

	public static void frame(int elapsed) {
		frames++;
		time += elapsed;
		if (time >= 1000) {
			fpsTenths = frames * 10000 / time;
			frames = 0;
			time = 0;
		}
	}
}
