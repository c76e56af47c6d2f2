/**
 * For tests and tries: the MIDlet started behind the licence check, as the check's allowed
 * result would start it.
 */
public class BehindCheckMIDlet extends GameMIDletGHWoR {
	protected void startApp() {
		Config.midlet = this;
		Config.setup(true);
		startGame();
	}
}
