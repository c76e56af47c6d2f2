import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class OnlineTest extends GameTestBase {
	static final int FIRE = -5, DOWN = -2, BACK = -7;

	@After
	public void stopServer() {
		StandInServer.stop();
	}

	static void onlineMainMenu() throws Exception {
		StartupTest.startToMainMenu();
		Config.online = true;
		NetState.connected = true;
		Config.serverUrl = "http://127.0.0.1:8765/game";
		Session.profileId = -1;
		Session.profileName = null;
		GameFlow.transition(18);
	}

	@Test
	public void aNewPlayerTypesANameLogsInAndSeesTheLeaderboards() throws Exception {
		StandInServer.start(8765);
		onlineMainMenu();
		ItemStore.items[0].values[0] = 1234;
		MenuScreen.setSelectedIndex(3);
		assertEquals("Scores", MenuScreen.getSelectedText());
		press(FIRE);
		assertEquals(51, GameFlow.state);
		press('5');
		press('#');
		press('2');
		press('2');
		press(FIRE);
		assertEquals("j b", Session.profileName);
		assertEquals(33, GameFlow.state);
		press(DOWN);
		press(FIRE);
		assertTrue(runUntil(20, 10000));
		assertTrue(Session.profileId >= 1000);
		assertTrue(ResponseReader.entries.length >= 2);
		assertEquals("1. j b  1234", ResponseReader.entries[0].rows[0]);
	}

	@Test
	public void withTheServerDownTheLoginShowsTheErrorPage() throws Exception {
		onlineMainMenu();
		MenuScreen.setSelectedIndex(3);
		press(FIRE);
		press('2');
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertTrue(runUntil(59, 10000));
		press(FIRE);
		assertEquals(18, GameFlow.state);
	}

	@Test
	public void packetChecksumCoversHeaderAndPayload() {
		int seed = IoUtil.checksumInit(11341, 0, 0, 0, 0, 0, "<checksum-secret>");
		byte[] header = new byte[18];
		byte[] payload = { 1, 2, 3 };
		int a = IoUtil.checksumUpdate(seed, header, null, payload);
		payload[2] = 4;
		assertTrue(a != IoUtil.checksumUpdate(seed, header, null, payload));
		assertEquals(a & 0xffff, a);
		byte[] out = new byte[4];
		IoUtil.writeChecksum(0x1234, 2, out, 1);
		assertArrayEquals(new byte[] { 0, 0x12, 0x34, 0 }, out);
	}
}
