/*
 * Runs one song from start to results, keeping its state in static fields that GameFlow reads.
 * transition sets up a state once on entry, update is called every frame and returns the next
 * state or 0, and render draws the lanes and falling notes in states 102 and 103. On entry to
 * state 100 the chart comes from the bundled resource, the audio cache or a download thread. Only
 * that thread writes ServerLink's chunk buffers, and update reads them only after the thread has
 * ended. readChart turns the MIDI bytes into note times and lanes for Gameplay.start.
 */
import java.util.Vector;

/**
 * States 100 and up: 100 prepares the song (online, downloading it first when it is not bundled),
 * 102 slides the HUD in, 103 plays, 104 shows the results, 105 the failure page. update returns the next state or 0.
 */
public class Account {
	public static boolean openRequested;
	public static boolean gameRunning;
	public static boolean licensed;
	public static boolean cached;
	public static boolean volumeChanged;
	public static BitmapFont font;
	public static int stage;
	public static int difficulty;
	public static int gameMode;
	public static ItemEntry song;
	public static int pendingTrack = -1;
	public static int downloadedSongId = -1;
	public static int volume = 70;
	public static int selectedIndex;

	/**
	 * How long state 102 lasts before update moves to 103.
	 */
	private static final int SLIDE_MS = 1000;
	/**
	 * One colour per lane, indexed by the lane numbers in the chart; hard gives lanes 0 to 4.
	 */
	private static final int LANE_COLORS[] = { 0x00c000, 0xe00000, 0xe0e000, 0x2060ff, 0xff8000 };
	private static int stateTime;
	private static boolean hudReady;
	/**
	 * Null when the song was ready on entry to state 100; otherwise update waits for this thread
	 * to end.
	 */
	private static Thread download;

	public static void transition(int state) {
		stateTime = 0;
		openRequested = false;
		switch (state) {
		case 100:
			download = null;
			// One id serves both the chart resource lookup and the sound player.
			Settings.songSound = 0x0B000000 + song.id;
			byte[] midi = ResourceLoader.readResource(Settings.songSound);
			// The cache is only tried when no bundled resource exists and the cached flag is set.
			byte[][] parts = midi == null && cached ? RecordAudioCache.load(song.id) : null;
			if (parts != null) {
				playFromMemory(parts);
			} else if (midi == null && Config.online) {
				startDownload();
			} else {
				// Offline with no resource, midi is null; readChart's catch then yields an empty
				// chart, which Gameplay.finished reports as done at once.
				startSong(midi);
			}
			break;
		case 103:
			gameRunning = true;
			SoundManager.playSound(Settings.songSound, false);
			break;
		case 104:
			int stars = Gameplay.starsFor(Gameplay.score);
			// The best score is replaced only when strictly higher, and its stars are stored with
			// it.
			if (Gameplay.score > song.values[difficulty]) {
				song.values[difficulty] = Gameplay.score;
				song.states[difficulty] = (byte) stars;
			}
			int notes = Gameplay.noteTimes.length;
			// The best hit percentage is kept, for example 37 of 50 notes gives 74; a chart with
			// no notes gives 0 rather than dividing by zero.
			song.progress = Math.max(song.progress, notes == 0 ? 0 : Gameplay.hitNotes * 100 / notes);
			Session.save();
			Settings.resultType = 1;
			Settings.level = stars;
			Settings.reward = song.getScore();
			Settings.points = Gameplay.score;
			Settings.successCount = Gameplay.hitNotes;
			Settings.failCount = Gameplay.missedNotes;
			Settings.totalCount = notes;
			Settings.percent = notes == 0 ? 0 : Gameplay.hitNotes * 100 / notes;
			ResultScreen.begin(song.names[0], ResourceLoader.getString(570360183), GameFlow.textFont, 0,
					Config.screenHeight >> 1, Config.screenWidth, Config.screenHeight);
			InputHandler.setSoftKeys(1);
			break;
		case 105:
			AlertScreen.show(ResourceLoader.getString(570360275), song.names[0], GameFlow.textFont, 17);
			InputHandler.setSoftKeys(1);
			break;
		}
		Config.repaint = true;
	}

	/**
	 * The HUD is built once per run (hudReady); its state is reset for every song. The sound is
	 * preloaded so state 103 can start it at once.
	 */
	private static void startSong(byte[] midi) {
		Gameplay.start(readChart(midi, difficulty));
		if (!hudReady) {
			HudRenderer.init();
			hudReady = true;
		}
		HudRenderer.resetState();
		Display2.reset();
		font = GameFlow.textFont;
		SoundManager.preload(Settings.songSound);
	}

	/** The chart from part 0 and the song's sound from the bytes of part 1. */
	private static void playFromMemory(byte[][] parts) {
		// Registers the sound bytes under the song's id so that playSound in state 103 finds them.
		SoundManager.cachePlayer(Settings.songSound, parts[1], Config.downloadType == 0 ? 0x0A000000 : 0x0B000000);
		startSong(parts[0]);
	}

	/**
	 * Clears the chunk buffers and index before the thread starts, so the download begins at chunk
	 * 0.
	 */
	private static void startDownload() {
		ServerLink.initChunkBuffers();
		ServerLink.chunkIndex = 0;
		ProgressBar.show(ResourceLoader.getString(570360245), ResourceLoader.getString(570360260));
		download = new Thread() {
			public void run() {
				// Fetches chunks until a request returns true or the status leaves 4, copying the
				// percentage to the bar each time.
				while (!ServerLink.requestTrackChunk() && ServerLink.status == 4) {
					ProgressBar.progress = ServerLink.downloadPercent;
				}
			}
		};
		download.start();
	}

	public static int update(int elapsed) {
		stateTime += elapsed;
		Config.repaint = true;
		boolean back = InputHandler.isPressed(8388608) || InputHandler.isPressed(2097152);
		boolean select = InputHandler.isPressed(16) || InputHandler.isPressed(4194304);
		switch (GameFlow.state) {
		case 100:
			// No thread means the chart was loaded on entry, so the HUD can slide in.
			if (download == null) {
				return 102;
			}
			ProgressBar.progress = ServerLink.downloadPercent;
			if (download.isAlive()) {
				return 0;
			}
			// After the thread ends, any status but 4 goes to state 66.
			if (ServerLink.status != 4) {
				return 66;
			}
			downloadedSongId = song.id;
			// Both parts are cached under the song id, then played from the same buffers.
			AudioCache.saveSong(song.id, ServerLink.chunkBuffers[0], ServerLink.chunkBuffers[1]);
			playFromMemory(ServerLink.chunkBuffers);
			return 102;
		case 102:
			HudRenderer.updateTimers(elapsed);
			// Back, or a pause from Config.pause, opens state 32.
			if (back || openRequested) {
				return 32;
			}
			return HudRenderer.slideProgress(stateTime, SLIDE_MS) ? 103 : 0;
		case 103:
			if (back || openRequested) {
				return 32;
			}
			Gameplay.update(elapsed);
			HudRenderer.updateTimers(elapsed);
			// Failure is checked before the end of the chart, so a song failed on its last frame
			// still shows the failure page.
			if (Gameplay.failState == 2) {
				return 105;
			}
			return Gameplay.finished() ? 104 : 0;
		case 104:
		case 105:
			return select || back ? 50 : 0;
		}
		return 0;
	}

	public static void endGame() {
		gameRunning = false;
		SoundManager.stopAll();
	}

	/**
	 * The field is the middle three fifths of the width, in five lanes: at 240 px, w is 144, left
	 * 48 and each lane 28.
	 */
	public static void render() {
		if (GameFlow.state != 102 && GameFlow.state != 103) {
			return;
		}
		Screen.clear(0x000000);
		int w = Config.screenWidth * 3 / 5;
		int left = (Config.screenWidth - w) / 2;
		int lane = w / 5;
		int strumY = Config.viewHeight - 30;
		Graphics2.setColor(0x302010);
		Graphics2.fillRect(left, 0, w, Config.screenHeight);
		for (int i = 0; i < 5; i++) {
			Graphics2.setColor(LANE_COLORS[i]);
			Graphics2.drawRect(left + i * lane + 2, strumY - 4, lane - 4, 8);
		}
		for (int i = 0; Gameplay.noteTimes != null && i < Gameplay.noteTimes.length; i++) {
			// A note due now sits on the strum line and one 2000 ms ahead at the top; with strumY
			// 274, a note 1000 ms ahead is drawn at 137.
			int y = strumY - (Gameplay.noteTimes[i] - Gameplay.songTime) * strumY / 2000;
			// Hit notes vanish; missed ones stay on screen in grey.
			if (y < -10 || y > Config.screenHeight || Gameplay.noteStates[i] == 1) {
				continue;
			}
			Graphics2.setColor(Gameplay.noteStates[i] == 2 ? 0x606060 : LANE_COLORS[Gameplay.noteLanes[i]]);
			Graphics2.fillRect(left + Gameplay.noteLanes[i] * lane + 3, y - 4, lane - 6, 8);
		}
		HudRenderer.render(true);
		HudRenderer.drawScore(Config.screenWidth - 2, 2);
		HudRenderer.drawStreak(Config.screenWidth - 2, 2 + HudRenderer.smallFont.getHeight());
	}

	/**
	 * On the about page: the HUD's debug overlay follows the '0' toggle.
	 */
	public static void updateDebug() {
		Gameplay.debugInfo = GameFlow.debugInfoShown;
	}

	/**
	 * The network test page: after the login that GameFlow starts (task 7), reloads the track list
	 * from the server once; task 6 waits for the login, so it runs until the test is done.
	 */
	public static void updateTest(int ms) {
		// stage counts up from the ms values; setting it to 100000 ensures task 6 is started only
		// once.
		stage += ms;
		if (Config.tasks[6] == null && stage < 100000) {
			stage = 100000;
			GameFlow.pendingRestart = true;
			Config.startTask(6, null);
		}
	}

	/**
	 * The chart of a MIDI file: the note-on times in ms under its tempo changes, lane pitch mod the
	 * lane count. Easy keeps three lanes and notes 600 ms apart, medium four and 350 ms, hard five
	 * and 150 ms.
	 */
	public static int[][] readChart(byte[] midi, int level) {
		// Three lanes on easy (level 0), five on hard (level 2).
		int lanes = 3 + level;
		int gap = level == 0 ? 600 : level == 1 ? 350 : 150;
		Vector events = new Vector();
		// Kept if the header cannot be read.
		int division = 96;
		try {
			// The standard MIDI header holds the track count at bytes 10 and 11 and the ticks per
			// quarter note at 12 and 13; the first track chunk starts at 14.
			division = ((midi[12] & 0xff) << 8) | (midi[13] & 0xff);
			int tracks = ((midi[10] & 0xff) << 8) | (midi[11] & 0xff);
			int p = 14;
			for (int t = 0; t < tracks; t++) {
				// The chunk length is the big-endian int after the 4-byte chunk id, so the chunk
				// ends 8 bytes past its start plus that length.
				int end = p + 8 + (((midi[p + 4] & 0xff) << 24) | ((midi[p + 5] & 0xff) << 16) | ((midi[p + 6] & 0xff) << 8) | (midi[p + 7] & 0xff));
				p += 8;
				int tick = 0;
				int status = 0;
				while (p < end) {
					int delta = 0;
					int b;
					// Delta times are variable-length: 7 bits per byte, with the high bit set on
					// every byte but the last.
					do {
						b = midi[p++] & 0xff;
						delta = (delta << 7) | (b & 0x7f);
					} while ((b & 0x80) != 0);
					tick += delta;
					// Running status: a data byte with no high bit reuses the previous status.
					if ((midi[p] & 0x80) != 0) {
						status = midi[p++] & 0xff;
					}
					if (status == 0xff) {
						int type = midi[p++] & 0xff;
						int len = midi[p++] & 0xff;
						if (type == 0x51) {
							// A tempo event (type 0x51) is stored with lane -1 and its
							// microseconds per quarter note.
							events.addElement(new int[] { tick, -1, ((midi[p] & 0xff) << 16) | ((midi[p + 1] & 0xff) << 8) | (midi[p + 2] & 0xff) });
						}
						p += len;
					} else if (status == 0xf0 || status == 0xf7) {
						p += (midi[p] & 0xff) + 1;
					} else {
						int kind = status & 0xf0;
						// A note-on with velocity 0 is a note-off, so only velocities above 0 make
						// notes.
						if (kind == 0x90 && (midi[p + 1] & 0xff) > 0) {
							events.addElement(new int[] { tick, midi[p] % lanes, 0 });
						}
						// Program change and channel pressure have one data byte; the other
						// channel messages have two.
						p += (kind == 0xc0 || kind == 0xd0) ? 1 : 2;
					}
				}
				// Jumps to the chunk's stated end, so the next track starts where it should even
				// if parsing stopped early.
				p = end;
			}
		} catch (Exception e) {
		}
		// A failed read anywhere above ends parsing, and the events found so far are kept.
		int[][] list = new int[events.size()][];
		events.copyInto(list);
		// Insertion sort by tick that keeps equal events in order, except that a tempo change
		// moves ahead of notes on its tick, so those notes are timed at the new tempo.
		for (int i = 1; i < list.length; i++) {
			int[] key = list[i];
			int j = i;
			while (j > 0 && (list[j - 1][0] > key[0] || (list[j - 1][0] == key[0] && list[j - 1][1] >= 0 && key[1] < 0))) {
				list[j] = list[j - 1];
				j--;
			}
			list[j] = key;
		}
		Vector times = new Vector();
		Vector laneOf = new Vector();
		int tempo = 500000;
		int lastTick = 0;
		long micros = 0;
		// Starts far below zero so the first note is always kept.
		int lastNote = -100000;
		for (int i = 0; i < list.length; i++) {
			// Ticks become microseconds at the current tempo: with division 96 and tempo 500000,
			// 96 ticks add 500000 µs, or 500 ms.
			micros += (long) (list[i][0] - lastTick) * tempo / division;
			lastTick = list[i][0];
			if (list[i][1] < 0) {
				tempo = list[i][2];
			} else if (micros / 1000 - lastNote >= gap) {
				lastNote = (int) (micros / 1000);
				times.addElement(new Integer(lastNote));
				laneOf.addElement(new Integer(list[i][1]));
			}
		}
		// Row 0 holds times and row 1 lanes, as Gameplay.start reads them.
		int[][] chart = new int[2][times.size()];
		for (int i = 0; i < chart[0].length; i++) {
			chart[0][i] = ((Integer) times.elementAt(i)).intValue();
			chart[1][i] = ((Integer) laneOf.elementAt(i)).intValue();
		}
		return chart;
	}
}
