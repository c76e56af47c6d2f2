/**
 * Countdown slots. A slot fires once when its time runs out; a repeating slot reloads and fires
 * again.
 */
public class Timer {
	private static int[] remaining = new int[8];
	private static int[] period = new int[8];
	private static boolean[] active = new boolean[8];
	private static boolean[] repeating = new boolean[8];

	public static void start(int slot, int ms) {
		remaining[slot] = ms;
		period[slot] = ms;
		repeating[slot] = false;
		active[slot] = true;
	}

	public static void startRepeating(int slot, int ms) {
		start(slot, ms);
		repeating[slot] = true;
	}

	public static boolean isActive(int slot) {
		return active[slot];
	}

	/**
	 * Counts the elapsed time off the slot and returns true when it fires. An inactive slot never
	 * fires.
	 */
	public static boolean tick(int slot, int ms) {
		if (!active[slot]) {
			return false;
		}
		remaining[slot] -= ms;
		if (remaining[slot] > 0) {
			return false;
		}
		if (repeating[slot]) {
			remaining[slot] += period[slot];
		} else {
			active[slot] = false;
		}
		return true;
	}

	public static void reset() {
		for (int i = 0; i < active.length; i++) {
			active[i] = false;
		}
	}
}
