/*
 * Walks the options, help and link menus from the main menu with key presses and checks the
 * settings they change. These are the volume and its saved record, the sound toggle and the
 * player's lifecycle, the progress reset behind a confirmation, the help pages, and an external
 * link that ends the game. openOptions starts each options test from a fresh player with record 2
 * cleared and the options menu (22) open.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest extends GameTestBase {
	static final int FIRE = -5, DOWN = -2, UP = -1, BACK = -7;

	static void openOptions() throws Exception {
		StartupTest.startToMainMenu();
		InputMapper.reset(2);
		MenuScreen.setSelectedIndex(3);
		press(FIRE);
		assertEquals(22, GameFlow.state);
	}

	@Test
	public void volumeIsSetFromItsPageAndSavedWhenLeavingOptionsByBack() throws Exception {
		openOptions();
		// Setting the statics and rebuilding the menu puts a known label on entry 0 before the
		// volume page opens.
		SoundManager.volume = 60;
		SoundManager.enabled = true;
		GameFlow.buildOptionsMenu();
		assertEquals("Volume: 60%", GameFlow.optionsMenuItems[0]);
		press(FIRE);
		assertEquals(54, GameFlow.state);
		// At 60% the volume page opens with its cursor on entry 2, and one DOWN picks 40%.
		assertEquals(2, MenuScreen.cursor);
		press(DOWN);
		press(FIRE);
		assertEquals(40, SoundManager.volume);
		assertEquals(22, GameFlow.state);
		assertEquals("Volume: 40%", MenuScreen.items[0]);
		// Choosing a volume does not write record 2 yet; leaving options by BACK does, which
		// loadSettings then shows by restoring 40 over the 100 set just before.
		assertFalse(InputMapper.hasRecord(2));
		press(BACK);
		assertEquals(18, GameFlow.state);
		SoundManager.volume = 100;
		Config.loadSettings();
		assertEquals(40, SoundManager.volume);
	}

	@Test
	public void soundEntryTogglesSoundAndTheOffVolumeDisablesIt() throws Exception {
		openOptions();
		// startToMainMenu answered the sound question with No, so sound starts off here.
		assertFalse(SoundManager.enabled);
		press(DOWN);
		assertEquals("Sound: Off", MenuScreen.getSelectedText());
		press(FIRE);
		assertTrue(SoundManager.enabled);
		assertEquals("Sound: On", MenuScreen.getSelectedText());
		// Closing the player first makes sure playSound builds a new one, and stopAll must leave
		// it not ready.
		SoundManager.closePlayer(184549384);
		SoundManager.playSound(184549384, true);
		assertTrue(SoundManager.isReady(184549384));
		SoundManager.stopAll();
		assertFalse(SoundManager.isReady(184549384));
		press(FIRE);
		assertFalse(SoundManager.enabled);
		assertEquals("Sound: Off", MenuScreen.getSelectedText());
		// Sound is turned back on so the next step can show that the volume page's entry 5
		// switches it off.
		press(FIRE);
		MenuScreen.setSelectedIndex(0);
		press(FIRE);
		MenuScreen.setSelectedIndex(5);
		press(FIRE);
		assertFalse(SoundManager.enabled);
		assertEquals("Volume: Off", MenuScreen.items[0]);
	}

	@Test
	public void resetProgressClearsScoresAfterConfirmation() throws Exception {
		openOptions();
		ItemStore.items[0].values[1] = 500;
		Session.save();
		MenuScreen.setSelectedIndex(2);
		assertEquals("Reset Progress", MenuScreen.getSelectedText());
		press(FIRE);
		assertEquals(33, GameFlow.state);
		press(DOWN);
		press(FIRE);
		// The reset finishes a frame after the confirmation, so one more frame runs before the
		// state is checked.
		frame(40);
		assertEquals(22, GameFlow.state);
		assertEquals(0, ItemStore.items[0].values[1]);
		ItemStore.items[0].values[1] = 7;
		// Refreshing from the store must still give 0, which shows the reset was saved and not
		// only applied in memory.
		Session.refresh(false);
		assertEquals(0, ItemStore.items[0].values[1]);
	}

	@Test
	public void helpTopicsAndAboutOpenAndReturn() throws Exception {
		StartupTest.startToMainMenu();
		MenuScreen.setSelectedIndex(4);
		press(FIRE);
		assertEquals(61, GameFlow.state);
		press(FIRE);
		assertEquals(25, GameFlow.state);
		press(FIRE);
		assertEquals(26, GameFlow.state);
		assertEquals("Controls", AlertScreen.title);
		// The Controls page is state 26 inside the topics list (25) of the help menu (61).
		assertTrue(AlertScreen.text.endsWith("selects. (keypad)"));
		press(BACK);
		press(BACK);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(27, GameFlow.state);
		// The About page (27) must include the version text.
		assertTrue(AlertScreen.text.indexOf("v1.0.0") > 0);
		press(BACK);
		assertEquals(61, GameFlow.state);
	}

	@Test
	public void externalLinkIsStoredAsTheExitUrlAndLeavesTheGame() throws Exception {
		openOptions();
		// Enabling feature 0 with link mode 2 and rebuilding puts More Games at entry 2 of the
		// main menu, which BACK then shows.
		Config.features[0] = true;
		Config.linkMode = "2";
		Config.linkUrl = "http://127.0.0.1:8765/more";
		GameFlow.buildMainMenu();
		press(BACK);
		MenuScreen.setSelectedIndex(2);
		assertEquals("More Games", MenuScreen.getSelectedText());
		press(FIRE);
		assertEquals(38, GameFlow.state);
		press(FIRE);
		frame(40);
		// Confirming the link sets Config.exitUrl and reaches state 42, the same state the Exit
		// entry reaches in StartupTest.
		assertEquals(42, GameFlow.state);
		assertEquals("http://127.0.0.1:8765/more", Config.exitUrl);
		// Cleared so that no later test starts with an exit address set.
		Config.exitUrl = null;
	}
}
