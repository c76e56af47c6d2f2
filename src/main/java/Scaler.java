/**
 * Screen-size scaling of speeds and delays, against a 240 pixel wide reference screen.
 */
public class Scaler {

	/**
	 * Pixels per step for n at the reference width, never below 1.
	 */
	public static int speedFor(int n) {
		return Math.max(1, n * Config.screenWidth / 240);
	}

	/**
	 * Milliseconds per pixel for a delay given at the reference width, never 0.
	 */
	public static int delayFor(int ms) {
		return Math.max(1, ms * 240 / Math.max(1, Config.screenWidth) / 100);
	}
}
