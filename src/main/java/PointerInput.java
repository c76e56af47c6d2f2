/**
 * Pointer state. GameCanvas ignores pointer events on purpose, so nothing ever taps.
 */
public class PointerInput {
	public static boolean tapped = false;
}
