import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/**
 * Starts MicroEmulator headless in this JVM with HostMIDlet and the shipped JAD, and drives
 * GameFlow as Config.run does: keys, then one update, then a paint.
 */
public abstract class GameTestBase {
	static Graphics screen;

	@BeforeClass
	public static void startHost() throws Exception {
		if (HostMIDlet.instance == null) {
			new Thread() {
				public void run() {
					org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
							"--impl", "org.microemu.cldc.file.FileSystem", "--propertiesjad", "game.jad", "HostMIDlet" });
				}
			}.start();
			for (int i = 0; i < 200 && HostMIDlet.instance == null; i++) {
				Thread.sleep(50);
			}
			screen = Image.createImage(240, 320).getGraphics();
		}
		Config.midlet = HostMIDlet.instance;
	}

	/** The game behind the licence check, from state 2, without its thread. */
	static void newGame() {
		Config.setup(true);
		Config.canvas = new GameCanvas();
		GameFlow.state = 2;
		GameFlow.stackTop = 0;
	}

	static void frame(int ms) {
		InputHandler.update();
		GameFlow.update(ms);
		Graphics2.setGraphics(screen);
		Config.paintFrame();
	}

	/** Runs frames until the state is reached, at most for the given game time; a download gets 5 ms a frame. */
	static boolean runUntil(int state, int maxMs) throws Exception {
		for (int t = 0; t < maxMs && GameFlow.state != state; t += 40) {
			frame(40);
			waitTasks();
			Thread.sleep(GameFlow.state == 100 ? 5 : 0);
		}
		return GameFlow.state == state;
	}

	static void waitTasks() throws Exception {
		for (int i = 0; i < Config.tasks.length; i++) {
			Thread t = Config.tasks[i];
			if (t != null) {
				t.join(10000);
			}
		}
	}

	static void press(int code) {
		InputHandler.onKey(code, true);
		InputHandler.onKey(code, false);
		frame(40);
	}
}
