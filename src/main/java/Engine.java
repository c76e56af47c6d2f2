/**
 * Engine start-up before the init steps: timers, keys and the layout slide start from rest.
 */
public class Engine {
	public static void init() {
		Timer.reset();
		InputHandler.heldKeys = 0;
		InputHandler.pressedKeys = 0;
		InputHandler.setSoftKeys(0);
		PauseHandler.state = -1;
		Config.currentTime = System.currentTimeMillis();
	}
}
