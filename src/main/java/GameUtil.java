/*
 * Static helpers: a hash folded to a chosen width, a bounded draw from one shared time-seeded
 * generator, a masked binary search over sorted ints, and a sleep that clears Config.runningThread
 * when interrupted.
 */
import java.util.Random;

public class GameUtil {

	public static Random random = new Random(System.currentTimeMillis());

	public static int hash(int seed, byte[] data, byte[] extra, int bits) {
		int hash = seed;
		// Any other bits value returns the seed unchanged; 4 keeps the full 32-bit mix, 2 folds it
		// to 16 bits and 8 folds it further to 8 bits.
		if (bits == 2 || bits == 4 || bits == 8) {
			if (data != null) {
				for (int i = 0; i < data.length; i++) {
					hash = hash + data[i];
					hash += hash << 10;
					hash = hash ^ hash >> 6;
				}
			}

			if (extra != null) {
				for (int i = 0; i < extra.length; i++) {
					hash = hash + extra[i];
					hash += hash << 10;
					hash = hash ^ hash >> 6;
				}
			}

			hash += hash << 3;
			hash ^= hash >> 11;
			hash += hash << 15;
			if (bits != 4) {
				hash = (hash & 0xFFFF) ^ (hash >> 16 & 0xFFFF);
				if (bits != 2) {
					hash = (hash & 0xFF) ^ (hash >> 8 & 0xFF);
				}
			}
		}

		return hash;
	}

	public static int randomInRange(int min, int max) {
		if (min == max) {
			return min;
		} else {
			// Yields min up to max - 1: for min 0 and max 10 the divisor is 214748365, so the
			// largest draw 2147483647 gives 9.
			int diff = (random.nextInt() >>> 1) / (Integer.MAX_VALUE / (max - min) + 1);
			return min + diff;
		}
	}

	public static int binarySearch(int[] buffer, int key, int mask, int high) {
		// A negative mask compares all bits and a negative high searches the whole array; the
		// result is a matching index or -1.
		if (mask < 0) {
			mask = -1;
		}

		if (high < 0) {
			high = buffer.length - 1;
		}

		int low = 0;
		int maskedKey = key & mask;

		while (low <= high) {
			int mid = low + high >> 1;
			int maskedMid = buffer[mid] & mask;
			if (maskedKey < maskedMid) {
				high = mid - 1;
			} else {
				if (maskedKey <= maskedMid) {
					return mid;
				}

				low = mid + 1;
			}
		}

		return -1;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception ex) {
			Config.runningThread = null;
		}

	}

}
