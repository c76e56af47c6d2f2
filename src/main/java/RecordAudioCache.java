/*
 * Keeps songs as files on the first storage root, with an in-memory table of ids, audio offsets
 * and sizes mirrored in the index file. open creates the folder and reads the table, so it must
 * run first. store writes a song file, adds a row and rewrites the index. load uses the row to
 * split the file back into chart and audio. remove deletes the file and fills the row's slot with
 * the last row.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * The song cache in the folder GH6_DATA/ of the first file system root. Each song is a file
 * song_ID holding the chart part then the audio part; index holds AudioCache's count, then per
 * song its id, the offset of its audio part and its size.
 */
public class RecordAudioCache extends AudioCache {
	/**
	 * Set by open; every file name is appended to it.
	 */
	private static String folder;

	private static FileConnection file(String name) throws Exception {
		return (FileConnection) Connector.open(folder + name, Connector.READ_WRITE);
	}

	public void open() {
		try {
			Enumeration roots = FileSystemRegistry.listRoots();
			// With no storage root, nextElement throws, and the catch below turns the cache off.
			folder = "file:///" + roots.nextElement() + "GH6_DATA/";
			FileConnection dir = (FileConnection) Connector.open(folder, Connector.READ_WRITE);
			if (!dir.exists()) {
				dir.mkdir();
			}
			dir.close();
			cacheIds = new int[maxSongs];
			cacheOffsets = new int[maxSongs];
			cacheSizes = new int[maxSongs];
			cacheCount = 0;
			FileConnection index = file("index");
			if (index.exists()) {
				DataInputStream in = index.openDataInputStream();
				// The count is clamped to maxSongs so the fixed arrays are never overrun; rows
				// past that limit are not read.
				cacheCount = Math.min(in.readInt(), maxSongs);
				for (int i = 0; i < cacheCount; i++) {
					cacheIds[i] = in.readInt();
					cacheOffsets[i] = in.readInt();
					cacheSizes[i] = in.readInt();
				}
				in.close();
			}
			index.close();
			cacheStatus = "Cache ready";
		} catch (Exception e) {
			cacheStatus = "Cache folder unavailable";
			cacheEnabled = false;
		}
	}

	public void flush() {
		try {
			FileConnection index = file("index");
			if (!index.exists()) {
				index.create();
			}
			// Truncating first keeps a shorter table from leaving bytes of an earlier, longer one
			// behind.
			index.truncate(0);
			DataOutputStream out = index.openDataOutputStream();
			out.writeInt(cacheCount);
			for (int i = 0; i < cacheCount; i++) {
				out.writeInt(cacheIds[i]);
				out.writeInt(cacheOffsets[i]);
				out.writeInt(cacheSizes[i]);
			}
			out.close();
			index.close();
		} catch (Exception e) {
		}
	}

	public void store(int id, byte[] chart, byte[] audio) {
		if (cacheCount >= maxSongs || audio == null) {
			return;
		}
		try {
			FileConnection song = file("song_" + id);
			if (!song.exists()) {
				song.create();
			}
			song.truncate(0);
			OutputStream out = song.openOutputStream();
			if (chart != null) {
				out.write(chart);
			}
			out.write(audio);
			out.close();
			song.close();
			cacheIds[cacheCount] = id;
			// The audio starts right after the chart. Example: a 300-byte chart and 50000-byte
			// audio give offset 300 and size 50000; without a chart the offset is 0.
			cacheOffsets[cacheCount] = chart == null ? 0 : chart.length;
			cacheSizes[cacheCount] = audio.length;
			cacheCount++;
			// The index is rewritten after each song so the file matches the table if the program
			// stops.
			flush();
		} catch (Exception e) {
		}
	}

	/**
	 * Checks only that the file exists, not that the table has a row for it.
	 */
	public boolean contains(int id) {
		try {
			FileConnection song = file("song_" + id);
			boolean found = song.exists();
			song.close();
			return found;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The chart part ([0]) and audio part ([1]) of a cached song, or null.
	 */
	public static byte[][] load(int id) {
		int i = indexOfSong(id);
		if (i < 0) {
			return null;
		}
		try {
			FileConnection song = file("song_" + id);
			InputStream in = song.openInputStream();
			// Both lengths come from the table; a file shorter than their sum makes readFully
			// throw, and load returns null.
			byte[][] parts = { new byte[cacheOffsets[i]], new byte[cacheSizes[i]] };
			DataInputStream data = new DataInputStream(in);
			data.readFully(parts[0]);
			data.readFully(parts[1]);
			data.close();
			song.close();
			return parts;
		} catch (Exception e) {
			return null;
		}
	}

	public void remove(int id) {
		int i = indexOfSong(id);
		try {
			FileConnection song = file("song_" + id);
			if (song.exists()) {
				song.delete();
			}
			song.close();
		} catch (Exception e) {
		}
		// The last row moves into the freed slot, so row order is not kept. Example: with 3 rows,
		// removing row 0 moves row 2 into slot 0 and the count becomes 2.
		if (i >= 0) {
			cacheCount--;
			cacheIds[i] = cacheIds[cacheCount];
			cacheOffsets[i] = cacheOffsets[cacheCount];
			cacheSizes[i] = cacheSizes[cacheCount];
			cacheIds[cacheCount] = 0;
			flush();
		}
	}

	public void clear() {
		while (cacheCount > 0) {
			// Removing the last row each time means no rows move, and each remove lowers the
			// count.
			remove(cacheIds[cacheCount - 1]);
		}
	}
}
