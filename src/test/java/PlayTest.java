/*
 * Plays the first bundled track through GameFlow with simulated key presses and checks the end
 * states: a cleared song reaching results, a song failed by wrong presses, and a pause with
 * restart. The last two tests call Account.readChart and Gameplay directly with built inputs. They
 * pin down note timing, the hit window, the multiplier, the bonus and the star thresholds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest extends GameTestBase {
	static final int FIRE = -5, DOWN = -2, BACK = -7;

	/** From the main menu: Career, Easy, the first track, then the intro slide up to play. */
	static void startFirstTrack() throws Exception {
		StartupTest.startToMainMenu();
		press(FIRE);
		assertEquals(49, GameFlow.state);
		press(FIRE);
		assertTrue(runUntil(50, 5000));
		press(FIRE);
		assertEquals(ItemStore.items[0], Account.song);
		assertTrue(runUntil(103, 3000));
		assertTrue(Account.gameRunning);
	}

	@Test
	public void aPlayedSongEndsInItsResultsAndKeepsTheBestScore() throws Exception {
		startFirstTrack();
		// Each pass looks for the first note still in state 0 and presses its lane key, '1' plus
		// the lane, once that note is due within 20 ms. With 20 ms frames, every note is pressed
		// just before or at its time.
		while (!Gameplay.finished()) {
			int next = 0;
			while (next < Gameplay.noteStates.length && Gameplay.noteStates[next] != 0) {
				next++;
			}
			if (next < Gameplay.noteStates.length && Gameplay.noteTimes[next] - Gameplay.songTime <= 20) {
				InputHandler.onKey('1' + Gameplay.noteLanes[next], true);
				InputHandler.onKey('1' + Gameplay.noteLanes[next], false);
			}
			frame(20);
		}
		// One more frame after the song ends lets the flow move to the results state, 104.
		frame(20);
		assertEquals(104, GameFlow.state);
		assertEquals(Gameplay.noteTimes.length, Gameplay.hitNotes);
		// A perfect run's score must be stored as the track's best in values[0].
		assertEquals(Gameplay.score, Account.song.values[0]);
		assertTrue(ResultScreen.active);
		press(FIRE);
		assertEquals(50, GameFlow.state);
		// Finishing the first track opens the second, unless the full version already has every
		// track open.
		assertTrue(ItemStore.items[1].unlocked || Config.fullVersion);
	}

	@Test
	public void missingEveryNoteFailsTheSong() throws Exception {
		startFirstTrack();
		// Key '5' is pressed every 40 ms frame for at most 120 s of game time, until the flow
		// leaves play state 103.
		for (int t = 0; t < 120000 && GameFlow.state == 103; t += 40) {
			press('5');
		}
		assertEquals(105, GameFlow.state);
		assertEquals(2, Gameplay.failState);
		press(FIRE);
		assertEquals(50, GameFlow.state);
	}

	@Test
	public void backPausesAndTheFirstEntryRestartsTheSong() throws Exception {
		startFirstTrack();
		press(BACK);
		assertEquals(32, GameFlow.state);
		assertFalse(Account.gameRunning);
		assertEquals("Restart Song", MenuScreen.getSelectedText());
		press(FIRE);
		assertTrue(runUntil(103, 3000));
	}

	@Test
	public void chartReadsNoteTimesLanesAndTempoChanges() {
		// 96 ticks a quarter: tempo 500000 us, notes at 0 and 96 ticks, then tempo 250000 and a note 96 later.
		byte[] midi = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 29,
				0, (byte) 0x90, 60, 100, 0x60, (byte) 0x80, 60, 0, 0, (byte) 0x90, 62, 100,
				0, (byte) 0xff, 0x51, 3, 0x03, (byte) 0xd0, (byte) 0x90, 0x60, (byte) 0x90, 64, 100, 0, (byte) 0xff, 0x2f, 0 };
		int[][] hard = Account.readChart(midi, 2);
		// At 96 ticks a quarter and 500 ms a quarter, the second note lands at 500 ms. After the
		// tempo halves to 250 ms, the third note lands 250 ms later, at 750.
		assertArrayEquals(new int[] { 0, 500, 750 }, hard[0]);
		assertArrayEquals(new int[] { 0, 2, 4 }, hard[1]);
		int[][] easy = Account.readChart(midi, 0);
		// Level 0 keeps only the first and third notes and numbers their lanes 0 and 1.
		assertArrayEquals(new int[] { 0, 750 }, easy[0]);
		assertArrayEquals(new int[] { 0, 1 }, easy[1]);
	}

	@Test
	public void hitWindowMultiplierStarPowerAndStars() {
		Gameplay.start(new int[][] { { 1000, 2000 }, { 0, 1 } });
		// One millisecond outside the window, the press counts as a miss.
		Gameplay.songTime = 1000 - Gameplay.HIT_WINDOW - 1;
		Gameplay.press(0);
		assertEquals(1, Gameplay.missedNotes);
		// Exactly at the edge of the window, the press still hits, so the window is inclusive.
		Gameplay.songTime = 1000 + Gameplay.HIT_WINDOW;
		Gameplay.press(0);
		assertEquals(1, Gameplay.hitNotes);
		assertEquals(1, Gameplay.multiplierFor(9));
		// The multiplier is 1 below 10, 2 from 10, and capped at 4 from 30 on.
		assertEquals(2, Gameplay.multiplierFor(10));
		assertEquals(4, Gameplay.multiplierFor(30));
		assertEquals(4, Gameplay.multiplierFor(99));
		Gameplay.comboLevel = 10;
		// With comboLevel at 10, key '0' turns the bonus on within a single update.
		InputHandler.onKey('0', true);
		InputHandler.update();
		Gameplay.update(0);
		assertTrue(Gameplay.bonusActive);
		int before = Gameplay.score;
		Gameplay.songTime = 2000;
		Gameplay.press(1);
		// With the bonus on, one hit scores exactly twice NOTE_SCORE.
		assertEquals(Gameplay.NOTE_SCORE * 2, Gameplay.score - before);
		// A score equal to a threshold does not reach that star count; only a score above it does.
		assertEquals(1, Gameplay.starsFor(Gameplay.star2Score));
		assertEquals(2, Gameplay.starsFor(Gameplay.star2Score + 1));
		assertEquals(5, Gameplay.starsFor(Gameplay.star5Score + 1));
	}
}
