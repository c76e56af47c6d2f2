/*
 * Drives the debug build's menus with FIRE and BACK. A toggle page flips a gameplay setting and
 * its label, and a second page flips Config.realizeMidi. The about text switches with '*', and '0'
 * turns on the gameplay debug info. A Test entry reloads the tracks from a local server on port
 * 8765.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class DebugTest extends GameTestBase {
	static final int FIRE = -5, BACK = -7;

	/**
	 * This runs after every test, including those that never started the server.
	 */
	@After
	public void stopServer() {
		StandInServer.stop();
	}

	static void debugMainMenu() throws Exception {
		StartupTest.startToMainMenu();
		// debug is set before buildMainMenu so that the menu is built with its debug entries.
		Config.debug = true;
		GameFlow.buildMainMenu();
		GameFlow.transition(18);
	}

	@Test
	public void togglePagesChangeTheirValuesAndLabels() throws Exception {
		debugMainMenu();
		MenuScreen.setSelectedIndex(2);
		press(FIRE);
		assertEquals(56, GameFlow.state);
		assertEquals("Toggle 2: Off", MenuScreen.getSelectedText());
		press(FIRE);
		assertTrue(Settings.secondGameplayToggle);
		assertEquals("Toggle 2: On", MenuScreen.getSelectedText());
		press(BACK);
		MenuScreen.setSelectedIndex(3);
		press(FIRE);
		assertEquals(57, GameFlow.state);
		MenuScreen.setSelectedIndex(6);
		// The value is read first because Config is static and may carry over from earlier tests,
		// so the assert checks a flip rather than a fixed value.
		boolean realize = Config.realizeMidi;
		press(FIRE);
		assertEquals(!realize, Config.realizeMidi);
		assertEquals("Realize MIDI: " + (realize ? "Off" : "On"), MenuScreen.getSelectedText());
	}

	@Test
	public void aboutKeySwitchesItsTextAndZeroTurnsOnTheHudOverlay() throws Exception {
		debugMainMenu();
		GameFlow.transition(27);
		String version = AlertScreen.text;
		press('*');
		assertEquals("Debug build. Press * for the version text.", AlertScreen.text);
		press('*');
		assertEquals(version, AlertScreen.text);
		press('0');
		assertTrue(Gameplay.debugInfo);
		press(BACK);
		// Two BACKs leave the about screens. The transition then returns to the main menu, and
		// three FIRE presses start a song that reaches state 103.
		press(BACK);
		GameFlow.transition(18);
		press(FIRE);
		press(FIRE);
		assertTrue(runUntil(50, 5000));
		press(FIRE);
		assertTrue(runUntil(103, 3000));
		assertEquals(1, Gameplay.starRating);
	}

	@Test
	public void theTestEntryReloadsTheTrackListFromTheServer() throws Exception {
		// The server must be listening before onlineMainMenu connects.
		StandInServer.start(8765);
		OnlineTest.onlineMainMenu();
		Config.debug = true;
		ServerLink.debugEnabled = true;
		Session.profileName = "tester";
		GameFlow.buildMainMenu();
		GameFlow.transition(18);
		assertEquals("Test", MenuScreen.items[0]);
		press(FIRE);
		assertEquals(58, GameFlow.state);
		assertTrue(runUntil(18, 10000));
		// The reloaded list ends with id 9, and the session id and last sent length show that the
		// exchange took place.
		assertEquals(9, ItemStore.items[ItemStore.items.length - 1].id);
		assertTrue(Session.sessionId >= 1000);
		assertTrue(ServerLink.lastSentLength > 0);
	}
}
