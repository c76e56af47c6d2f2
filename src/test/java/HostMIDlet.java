/**
 * For tests: the MIDlet the emulator starts in the test's own JVM. It starts nothing itself;
 * tests call checkLicence, or drive the game behind the check frame by frame.
 */
public class HostMIDlet extends GameMIDletGHWoR {
	static HostMIDlet instance;

	protected void startApp() {
		instance = this;
	}
}
