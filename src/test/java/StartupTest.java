/*
 * Covers the first run from a fresh start to the main menu, and the menu's BACK and Exit handling.
 * It also holds small unit checks of Timer, TextUtil and the InputMapper record store. Other test
 * classes reuse startToMainMenu as their common starting point.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartupTest extends GameTestBase {
	static final int DOWN = -2, FIRE = -5, BACK = -7;

	/** A new player: language list, sound question, intro and splash, then the main menu. */
	static void startToMainMenu() throws Exception {
		// Clearing record 3 makes the run look like a new player, so the language list (state 4)
		// appears.
		InputMapper.reset(3);
		newGame();
		assertTrue(runUntil(4, 5000));
		assertEquals("English", MenuScreen.getSelectedText());
		press(FIRE);
		assertTrue(runUntil(33, 5000));
		assertEquals("Enable sound?", MenuScreen.title);
		// DOWN and FIRE answer No, which leaves sound off for every test that starts here.
		press(DOWN);
		press(FIRE);
		assertTrue(runUntil(12, 5000));
		assertFalse(SoundManager.enabled);
		assertTrue(runUntil(14, 10000));
		assertTrue(runUntil(18, 10000));
	}

	@Test
	public void startUpReachesTheMainMenuAndTheSecondStartSkipsTheLanguageList() throws Exception {
		startToMainMenu();
		assertEquals("Career", MenuScreen.items[0]);
		assertEquals("Exit", MenuScreen.items[MenuScreen.items.length - 1]);
		// The second start keeps the records written by the first, so it must reach the sound
		// question (33) without ever passing the language list.
		newGame();
		for (int t = 0; t < 5000 && GameFlow.state != 33; t += 40) {
			frame(40);
			assertTrue(GameFlow.state != 4);
		}
		assertEquals(33, GameFlow.state);
	}

	@Test
	public void backRestoresTheMenuSelectionAndExitAsksFirst() throws Exception {
		startToMainMenu();
		press(DOWN);
		press(DOWN);
		press(DOWN);
		assertEquals("Options", MenuScreen.getSelectedText());
		press(FIRE);
		assertEquals(22, GameFlow.state);
		press(BACK);
		assertEquals(18, GameFlow.state);
		// Coming back from options restores the cursor to the Options entry, 3.
		assertEquals(3, MenuScreen.cursor);
		press(BACK);
		assertEquals(33, GameFlow.state);
		// Exit first asks a question whose default is No; FIRE on No stays in the main menu.
		assertEquals("No", MenuScreen.getSelectedText());
		press(FIRE);
		assertEquals(18, GameFlow.state);
		press(BACK);
		press(DOWN);
		press(FIRE);
		assertEquals(42, GameFlow.state);
	}

	@Test
	public void timersFireOnceOrRepeat() {
		Timer.start(3, 100);
		assertFalse(Timer.tick(3, 60));
		// A one-shot timer fires when the summed ticks reach its time, 60 plus 40 for 100, and
		// then goes inactive.
		assertTrue(Timer.tick(3, 40));
		assertFalse(Timer.isActive(3));
		assertFalse(Timer.tick(3, 1000));
		Timer.startRepeating(4, 100);
		// A repeating timer fires at 150, and again after 50 more ms, and stays active.
		assertTrue(Timer.tick(4, 150));
		assertTrue(Timer.tick(4, 50));
		assertTrue(Timer.isActive(4));
	}

	@Test
	public void textFormatAndReplace() {
		// %0s and %1s are replaced by the array entries at those indexes.
		assertEquals("1/3 in 60 s", TextUtil.format("%0s in %1s s", new String[] { "1/3", "60" }));
		assertEquals("a\nb\nc", TextUtil.replace("a|b|c", "|", "\n"));
		assertEquals("none", TextUtil.replace("none", "|", "\n"));
		assertTrue(TextUtil.isTrue("TRUE"));
		assertFalse(TextUtil.isTrue(null));
	}

	@Test
	public void recordStoreKeepsRecordsUntilReset() {
		InputMapper.reset(9);
		assertFalse(InputMapper.hasRecord(9));
		assertNull(InputMapper.readRecord(9, 2));
		InputMapper.writeRecord(9, 2, new byte[] { 7 });
		// A second write to the same slot replaces the first value.
		InputMapper.writeRecord(9, 2, new byte[] { 8, 9 });
		assertArrayEquals(new byte[] { 8, 9 }, InputMapper.readRecord(9, 2));
		InputMapper.reset(9);
		assertFalse(InputMapper.hasRecord(9));
	}
}
