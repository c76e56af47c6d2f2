/*
 * Runs the demo mode through GameFlow with the plays left preset in record store 4. One test uses
 * a play, checks the stored count and lets the 20 second limit end the song. The other starts with
 * no plays, goes through phone number entry and its 10 digit rule, the failed purchase answer, and
 * the purchase exit.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Demo mode through GameFlow: each class runs in its own JVM, so a play is used here once. */
public class DemoPlayTest extends GameTestBase {
	static final int FIRE = -5, DOWN = -2, BACK = -7;

	@After
	public void stopServer() {
		StandInServer.stop();
	}

	/** Starts with the demo setting on and plays left in store 4, to the demo main menu. */
	static void startDemo(int playsLeft) throws Exception {
		InputMapper.reset(3);
		// Record 1 of store 4 holds the plays left as one byte. The play test reads it back after
		// a song starts.
		InputMapper.writeRecord(4, 1, new byte[] { (byte) playsLeft });
		newGame();
		assertTrue(runUntil(4, 5000));
		Config.features[1] = true;
		Config.features[2] = true;
		press(FIRE);
		assertTrue(runUntil(33, 5000));
		press(FIRE);
		assertTrue(runUntil(18, 20000));
		assertEquals(playsLeft, DemoFlow.playsLeft);
		// The limits are set after the menu is up, so the info page shows 2 plays and 20 seconds.
		DemoFlow.playLimit = 2;
		DemoFlow.timeLimit = 20000;
		DemoFlow.gameLimit = 2;
		assertEquals("Buy Full Game", MenuScreen.items[0]);
		assertEquals("Play", MenuScreen.items[1]);
	}

	@Test
	public void playShowsTheInfoUsesAPlayAndTheTimeLimitEndsTheSong() throws Exception {
		startDemo(2);
		MenuScreen.setSelectedIndex(0);
		press(FIRE);
		assertEquals(33, GameFlow.state);
		assertEquals("Subscribe", MenuScreen.items[0]);
		press(BACK);
		assertEquals(18, GameFlow.state);
		MenuScreen.setSelectedIndex(1);
		press(FIRE);
		assertEquals(34, GameFlow.state);
		assertTrue(AlertScreen.text.indexOf("Plays: 2/2") > 0);
		assertTrue(AlertScreen.text.indexOf("20 seconds left") > 0);
		press(FIRE);
		assertTrue(runUntil(50, 5000));
		assertEquals(0, Account.difficulty);
		// Track 2 leads to state 37 instead of a song. BACK returns to the list so that track 0
		// can be played.
		TrackSelect.selected = 2;
		press(FIRE);
		assertEquals(37, GameFlow.state);
		press(BACK);
		TrackSelect.selected = 0;
		press(FIRE);
		assertTrue(runUntil(103, 3000));
		// Starting the song uses one play, and the new count 1 is written to the store.
		assertEquals(1, DemoFlow.playsLeft);
		assertEquals(1, InputMapper.readRecord(4, 1)[0]);
		// The 30000 ms budget leaves room for the 20 second limit to end the song.
		assertTrue(runUntil(36, 30000));
		assertEquals("Your demo time is up.", AlertScreen.text);
		press(FIRE);
		assertEquals(33, GameFlow.state);
		press(DOWN);
		press(FIRE);
		assertEquals(33, GameFlow.state);
		assertEquals("Subscribe", MenuScreen.items[0]);
	}

	@Test
	public void withoutPlaysTheExpiryPageLeadsToThePhoneNumberAndTheUnpaidAnswer() throws Exception {
		StandInServer.start(8765);
		startDemo(0);
		MenuScreen.setSelectedIndex(1);
		press(FIRE);
		assertEquals(36, GameFlow.state);
		assertEquals("You have used all your plays.", AlertScreen.text);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		assertEquals(46, GameFlow.state);
		// Nine digits are rejected with the 10 digit message.
		for (int i = 0; i < 9; i++) {
			press('5');
		}
		press(FIRE);
		assertEquals(48, GameFlow.state);
		assertEquals("A phone number has 10 digits.", AlertScreen.text);
		press(BACK);
		// '*' removes the last digit, so 5 then '*' then 7 leaves the final 7 in the tenth place.
		press('5');
		press('*');
		press('7');
		assertTrue(AlertScreen.text.endsWith("1 - (555) 555 - 5557"));
		press(FIRE);
		assertEquals(47, GameFlow.state);
		assertEquals("The purchase did not go through.", AlertScreen.text);
		press(FIRE);
		assertEquals(46, GameFlow.state);
		press(BACK);
		assertEquals(33, GameFlow.state);
		// With carrier "2", FIRE on the purchase page sets Config.exitUrl to the mrc purchase
		// address for game 1 and moves to state 42. The URL is cleared afterwards so other tests
		// don't see it.
		Config.carrierId = "2";
		press(FIRE);
		frame(40);
		assertEquals(42, GameFlow.state);
		assertEquals("http://127.0.0.1:8765/purchase?type=mrc&gid=1", Config.exitUrl);
		Config.exitUrl = null;
	}
}
