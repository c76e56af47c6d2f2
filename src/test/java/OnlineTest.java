import static org.junit.Assert.*;

import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

public class OnlineTest extends GameTestBase {
	static final int FIRE = -5, DOWN = -2, BACK = -7;

	@After
	public void stopServer() {
		StandInServer.stop();
	}

	/**
	 * Sets the online statics by hand rather than through a real connection. The profile is
	 * cleared so the next login counts as a new player, and the flow then re-enters state 18, the
	 * main menu.
	 */
	static void onlineMainMenu() throws Exception {
		StartupTest.startToMainMenu();
		Config.online = true;
		NetState.connected = true;
		Config.serverUrl = "http://127.0.0.1:8765/game";
		Session.profileId = -1;
		Session.profileName = null;
		ServerLink.status = 1;
		GameFlow.transition(18);
	}

	@Test
	public void aNewPlayerTypesANameLogsInAndSeesTheLeaderboards() throws Exception {
		StandInServer.start(8765);
		onlineMainMenu();
		// Gives the first track a score of 1234. The score upload after login carries it, and the
		// first leaderboard row can then be checked against it.
		ItemStore.items[0].values[0] = 1234;
		MenuScreen.setSelectedIndex(3);
		assertEquals("Scores", MenuScreen.getSelectedText());
		press(FIRE);
		assertEquals(51, GameFlow.state);
		// These four keys type the name asserted below; FIRE confirms it and a yes/no question
		// (33) follows, where DOWN and FIRE pick the answer that starts the login.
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
		// The server hands a new name the id 1000 plus the number of names it already knows, so
		// any fresh login gets at least 1000.
		assertTrue(Session.profileId >= 1000);
		assertTrue(ResponseReader.entries.length >= 2);
		// The row format is rank, name, two spaces and best score, as the server writes each
		// leaderboard line.
		assertEquals("1. j b  1234", ResponseReader.entries[0].rows[0]);
	}

	/** Scores from the online main menu, a one-letter name, yes, until the login's error page. */
	static void loginFromScoresToErrorPage() throws Exception {
		onlineMainMenu();
		MenuScreen.setSelectedIndex(3);
		press(FIRE);
		press('2');
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertTrue(runUntil(59, 10000));
	}

	@Test
	public void withTheServerDownTheLoginShowsTheErrorPage() throws Exception {
		loginFromScoresToErrorPage();
		// FIRE on the login error page goes back to the main menu.
		press(FIRE);
		assertEquals(18, GameFlow.state);
	}

	@Test
	public void aLoginWhoseRequestThrowsFailsAndStoresNoProfile() throws Exception {
		StartupTest.startToMainMenu();
		// Clearing record 7 first means the hasRecord check below only sees what this failed login
		// might have written.
		InputMapper.reset(7);
		Session.profileId = -1;
		Session.profileName = null;
		// A null argument makes the login task's request throw; waitTasks joins the task so its
		// effects are visible before the asserts.
		Config.startTask(7, null);
		waitTasks();
		assertEquals(0, ServerLink.status);
		assertEquals(-1, Session.profileId);
		assertFalse(InputMapper.hasRecord(7));
		// Without a stored profile the score upload is refused and does not move the link status
		// off 0.
		assertFalse(ServerLink.sendTrackInfo());
		assertEquals(0, ServerLink.status);
	}

	@Test
	public void aReplyCutShortFailsTheLogin() throws Exception {
		StartupTest.startToMainMenu();
		Config.serverUrl = "http://127.0.0.1:8765/game";
		Session.loginName = "jo";
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		cut.createContext("/", ex -> {
			// The headers promise 10 bytes but only 6 are written before the exchange closes, so
			// the client's read of the body comes up short.
			ex.sendResponseHeaders(200, 10);
			ex.getResponseBody().write(new byte[] { 1, 3, 0, 0, 0x54, 0 });
			ex.close();
		});
		cut.start();
		try {
			assertFalse(ServerLink.login("jo", 0));
			assertEquals(0, ServerLink.status);
		} finally {
			cut.stop(0);
		}
	}

	@Test
	public void aLoadedProfileSendsItsSessionWithTheScores() throws Exception {
		StartupTest.startToMainMenu();
		Config.serverUrl = "http://127.0.0.1:8765/game";
		Session.profileId = 1005;
		Session.profileName = "jo";
		// Saving and then reloading with sessionId zeroed checks that the session really comes
		// back from the stored record.
		Session.save();
		Session.sessionId = 0;
		Session.load(false);
		byte[][] sent = new byte[1][];
		HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		capture.createContext("/", ex -> {
			sent[0] = StandInServer.readAll(ex.getRequestBody());
			// The 404 makes the upload fail after the request body has already been captured.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		capture.start();
		try {
			ServerLink.sendTrackInfo();
		} finally {
			capture.stop(0);
		}
		// Byte 1 of the header holds its length in 2-byte words, so for example a value of 9 puts
		// the payload at byte 18. The payload's first int must be the loaded profile id, 1005.
		int payload = (sent[0][1] & 0xff) * 2;
		assertEquals(1005, new java.io.DataInputStream(new java.io.ByteArrayInputStream(sent[0], payload, 4)).readInt());
	}

	@Test
	public void packetChecksumCoversHeaderAndPayload() {
		int seed = IoUtil.checksumInit(11341, 0, 0, 0, 0, 0, "<checksum-secret>");
		byte[] header = new byte[18];
		byte[] payload = { 1, 2, 3 };
		int a = IoUtil.checksumUpdate(seed, header, null, payload);
		// Changing a single payload byte must change the sum, which shows the payload is covered
		// and not only the header.
		payload[2] = 4;
		assertTrue(a != IoUtil.checksumUpdate(seed, header, null, payload));
		// The running sum must already fit in 16 bits.
		assertEquals(a & 0xffff, a);
		byte[] out = new byte[4];
		// The checksum is written as 2 big-endian bytes starting at index 1, leaving the
		// surrounding bytes untouched.
		IoUtil.writeChecksum(0x1234, 2, out, 1);
		assertArrayEquals(new byte[] { 0, 0x12, 0x34, 0 }, out);
	}

	/** As the options entry (62) clears the song cache. */
	static void clearCache() {
		AudioCache.reset();
		AudioCache.checkCacheLibs();
	}

	/** Career, Easy, then the answer to the track list question. */
	static void openTrackList(boolean update) throws Exception {
		ItemStore.dirty = false;
		MenuScreen.setSelectedIndex(0);
		press(FIRE);
		press(FIRE);
		assertEquals(33, GameFlow.state);
		// With update set, DOWN picks the other answer, which fetches the list from the server;
		// the failed-fetch test below reaches the error page this way.
		if (update) {
			press(DOWN);
		}
		press(FIRE);
		runUntil(50, 10000);
	}

	@Test
	public void theServerTrackIsFetchedDownloadedCachedAndReplayedFromTheCache() throws Exception {
		StandInServer.start(8765);
		onlineMainMenu();
		clearCache();
		openTrackList(true);
		assertEquals(50, GameFlow.state);
		// The server appends its own track after the bundled list, so it ends up last.
		int last = ItemStore.items.length - 1;
		assertEquals("Server Side Story", ItemStore.items[last].names[0]);
		TrackSelect.selected = last;
		press(FIRE);
		press(DOWN);
		// Confirming the download enters state 100; runUntil then sleeps 5 ms a frame so the
		// download task can progress.
		press(FIRE);
		assertEquals(100, GameFlow.state);
		assertTrue(runUntil(102, 10000));
		// The last part has been filled to its full length, and the percent shows 100.
		assertEquals(ServerLink.chunkBuffers[1].length, ServerLink.chunkOffsets[1]);
		assertEquals(100, ServerLink.downloadPercent);
		assertTrue(Gameplay.noteTimes.length > 0);
		assertTrue(AudioCache.isCached(9));
		// With the server gone, restarting the song from the cache must still reach state 102
		// within 1000 ms of game time.
		StandInServer.stop();
		press(BACK);
		MenuScreen.setSelectedIndex(0);
		press(FIRE);
		assertTrue(runUntil(102, 1000));
		assertTrue(Gameplay.noteTimes.length > 0);
		// With no server and no cache, the same path ends in state 66 instead, and FIRE there
		// returns to the track list.
		clearCache();
		press(BACK);
		press(FIRE);
		assertTrue(runUntil(66, 10000));
		press(FIRE);
		assertEquals(50, GameFlow.state);
	}

	@Test
	public void chunksFillEachPartAtItsOffsetAndOnlyTheAudioPartCountsInThePercent() throws Exception {
		StandInServer.start(8765);
		Config.serverUrl = "http://127.0.0.1:8765/game";
		Account.song = new ItemEntry();
		Account.song.id = 9;
		// Starting at part 0 for song 9, each requestTrackChunk call fetches at most CHUNK bytes
		// at that part's current offset and returns true only when every part is full.
		ServerLink.initChunkBuffers();
		ServerLink.chunkIndex = 0;
		assertFalse(ServerLink.requestTrackChunk());
		assertEquals(StandInServer.CHUNK, ServerLink.chunkOffsets[0]);
		// Part 0 does not count toward the percent, so it stays 0 after its first chunk.
		assertEquals(0, ServerLink.downloadPercent);
		while (ServerLink.chunkIndex == 0) {
			ServerLink.requestTrackChunk();
		}
		int size = ServerLink.chunkBuffers[0].length;
		assertEquals(size, ServerLink.chunkOffsets[0]);
		assertFalse(ServerLink.requestTrackChunk());
		// The first chunk of part 1 sets the percent to CHUNK*100/size; with 64-byte chunks and a
		// 320-byte song, for example, that is 20.
		assertEquals(StandInServer.CHUNK * 100 / size, ServerLink.downloadPercent);
		while (!ServerLink.requestTrackChunk()) {
			// While parts are still missing, every call leaves the status at 4.
			assertEquals(4, ServerLink.status);
		}
		// The server answers by song id and offset only, so both parts receive the same bytes.
		assertArrayEquals(ServerLink.chunkBuffers[0], ServerLink.chunkBuffers[1]);
		Account.song.id = 77;
		ServerLink.initChunkBuffers();
		// The server has no song for id 77 and answers 404, so the request fails and resets the
		// status to 0.
		assertFalse(ServerLink.requestTrackChunk());
		assertEquals(0, ServerLink.status);
	}

	@Test
	public void theSongCacheIndexSurvivesAReopenAndClearingEmptiesIt() throws Exception {
		StartupTest.startToMainMenu();
		clearCache();
		// Song 6 is saved with no first part, which the cache must accept.
		AudioCache.saveSong(5, new byte[] { 1, 2 }, new byte[] { 3, 4, 5 });
		AudioCache.saveSong(6, null, new byte[] { 6 });
		// Opening a new RecordAudioCache rebuilds the index from the record store, so both songs
		// must be found again after the reopen.
		new RecordAudioCache().open();
		assertEquals(2, AudioCache.cacheCount);
		assertArrayEquals(new byte[] { 3, 4, 5 }, RecordAudioCache.load(5)[1]);
		AudioCache.removeSong(5);
		assertEquals(-1, AudioCache.indexOfSong(5));
		assertTrue(AudioCache.isCached(6));
		clearCache();
		new RecordAudioCache().open();
		assertEquals(0, AudioCache.cacheCount);
		assertFalse(AudioCache.isCached(6));
	}

	@Test
	public void aFailedTrackListFetchShowsTheErrorPageAndReturnsToTheTrackList() throws Exception {
		// No server runs here, so the track list fetch fails.
		onlineMainMenu();
		openTrackList(true);
		assertEquals(59, GameFlow.state);
		press(FIRE);
		assertEquals(50, GameFlow.state);
	}

	@Test
	public void aBusyServerGetsItsOwnMessageOnTheLoginErrorPage() throws Exception {
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		busy.createContext("/", ex -> {
			// The reply follows the server's answer layout, with ServerLink.STATUS_BUSY in the
			// byte where a normal answer carries the packet type.
			byte[] answer = { 1, 3, 0, 0, ServerLink.STATUS_BUSY, 0 };
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		busy.start();
		try {
			loginFromScoresToErrorPage();
			assertEquals("Server busy", AlertScreen.text);
		} finally {
			busy.stop(0);
		}
	}

	@Test
	public void theCarrierNoticeAndTheStartupMessageComeBeforeTheIntro() throws Exception {
		// Variant 0 expects the carrier notice and then the startup message, both as questions in
		// state 33. Variant 1 expects the carrier message as an alert in state 64.
		for (int variant = 0; variant < 2; variant++) {
			newGame();
			assertTrue(runUntil(33, 5000));
			Config.online = true;
			Config.carrierPrompt = true;
			Config.carrierMessage = "Data charges may apply.";
			Config.carrier = variant == 0 ? "" : "att";
			Config.startupMessage = variant == 0 ? "Welcome" : null;
			press(FIRE);
			// The extra frame lets the flow move past the licence-free start into the notice
			// before the state is read.
			frame(40);
			assertEquals(variant == 0 ? 33 : 64, GameFlow.state);
			if (variant == 0) {
				assertEquals("Carrier Notice", MenuScreen.title);
				press(DOWN);
				press(FIRE);
				assertEquals("Welcome", MenuScreen.title);
				press(DOWN);
			} else {
				assertEquals("Data charges may apply.", AlertScreen.text);
			}
			// From either variant, FIRE must lead on through the intro to the main menu.
			press(FIRE);
			assertTrue(runUntil(18, 20000));
		}
	}
}
