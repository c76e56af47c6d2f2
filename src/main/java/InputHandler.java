import javax.microedition.lcdui.Command;

/**
 * Keys as bit masks. Presses are gathered between frames and become pressedKeys for one frame.
 * Masks: 4 up, 8 down, 16 fire, 32 right, 64 left, 512 '*' (clear), 1024 '#', 2097152 back
 * command, 4194304 left soft key, 8388608 right soft key (back), digit d 1048576 >> d.
 */
public class InputHandler {
	public static int heldKeys;
	public static int pressedKeys;
	public static int selectKey = -1;
	public static int backKey = -1;
	public static boolean phoneEntry;
	public static int softKeys;
	/** The last key code pressed, -1 once consumed. */
	public static int lastKey = -1;
	private static int pending;

	public static int maskFor(int code) {
		if (code >= '0' && code <= '9') {
			return 1048576 >> (code - '0');
		}
		switch (code) {
		case '*':
			return 512;
		case '#':
			return 1024;
		case -1:
			return 4;
		case -2:
			return 8;
		case -3:
			return 64;
		case -4:
			return 32;
		case -5:
			return 16;
		case -6:
			return 4194304;
		case -7:
			return 8388608;
		}
		return 0;
	}

	public static synchronized void onKey(int code, boolean down) {
		int mask = maskFor(code);
		if (down) {
			heldKeys |= mask;
			pending |= mask;
			lastKey = code;
		} else {
			heldKeys &= ~mask;
		}
		Config.repaint = true;
	}

	public static synchronized void onCommand(Command c) {
		pending |= c.getCommandType() == Command.BACK ? 2097152 : 4194304;
	}

	/**
	 * Called once a frame: the presses since the last frame become this frame's presses.
	 */
	public static synchronized void update() {
		pressedKeys = pending;
		pending = 0;
	}

	public static boolean isPressed(int mask) {
		return (pressedKeys & mask) != 0;
	}

	public static void setSoftKeys(int set) {
		softKeys = set;
		Config.repaint = true;
	}

	public static void setLastKey(int k) {
		lastKey = k;
	}
}
