/*
 * Tests DemoFlow's rules without the screens: the play limit, the time limit and licence state,
 * purchase URL parameters by carrier and mrc flag, and phone digit entry and deletion.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DemoRulesTest extends GameTestBase {
	@Test
	public void playsAndTimeLimits() {
		DemoFlow.playLimit = 3;
		DemoFlow.playsLeft = 0;
		assertTrue(DemoFlow.outOfPlays());
		// A playLimit of 0 never runs out, even with no plays left.
		DemoFlow.playLimit = 0;
		assertFalse(DemoFlow.outOfPlays());
		DemoFlow.timeLimit = 1000;
		DemoFlow.timeUsed = 0;
		Config.licenseState = 0;
		// Reaching the 1000 ms limit exactly does not end the demo, but one more millisecond does.
		// With licenseState -1, no amount of time ends it.
		assertFalse(DemoFlow.addTimeUsed(1000));
		assertTrue(DemoFlow.addTimeUsed(1));
		Config.licenseState = -1;
		assertFalse(DemoFlow.addTimeUsed(5000));
	}

	@Test
	public void purchaseUrlAndPhoneNumber() {
		DemoFlow.apUrl = "http://127.0.0.1:8765/purchase?";
		Config.gameId = 7;
		DemoFlow.mrcFlag = true;
		Config.carrierId = "2";
		assertEquals("http://127.0.0.1:8765/purchase?type=mrc&gid=7", DemoFlow.buildPurchaseUrl(""));
		DemoFlow.mrcFlag = false;
		Config.carrierId = "1";
		// With carrier "1" and no mrc flag, the URL is non_mrc and carries the digits given.
		assertEquals("http://127.0.0.1:8765/purchase?type=non_mrc&gid=7&phNo=555&placeHolder=null", DemoFlow.buildPurchaseUrl("555"));
		Config.phoneDigits = "          ".toCharArray();
		DemoFlow.digitCount = 0;
		// Eleven keys go into ten slots: the eleventh key, 7, overwrites the tenth digit, 0,
		// giving 7897 at the end.
		String keys = "12345678907";
		for (int d = 0; d < keys.length(); d++) {
			InputHandler.onKey(keys.charAt(d), true);
			InputHandler.update();
			DemoFlow.editPhoneDigit();
		}
		assertEquals("1 - (123) 456 - 7897", DemoFlow.formatPhoneNumber());
		// '*' blanks the last digit to a space.
		InputHandler.onKey('*', true);
		InputHandler.update();
		DemoFlow.editPhoneDigit();
		assertEquals("1 - (123) 456 - 789 ", DemoFlow.formatPhoneNumber());
	}
}
