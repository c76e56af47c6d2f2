public class MathUtil {

	private static final long[] tableA = new long[2];
	private static final long[] tableB = new long[2];
	private static final long[] tableC = new long[2];

	public static int power(int base, int exponent) {
		int result = 1;
		for (int i = 0; i < exponent; ++i) {
			result *= base;
		}

		return result;
	}

	/**
	 * Drops the ten fraction bits of a fixed-point value: 1024 is 1.
	 */
	public static int fixedToInt(int value) {
		return value >> 10;
	}

}
