import java.io.DataInputStream;
import java.io.IOException;

/**
 * The leaderboards of a track info answer: a byte selected index, a byte entry count, then per
 * entry a UTF title, a byte row count and the rows as UTF strings.
 */
public class ResponseReader {
	public static class Entry {
		public String title;
		public String[] rows;
	}

	public static Entry[] entries;
	public static int selectedIndex;

	public static void readResponse(DataInputStream in) throws IOException {
		entries = null;
		selectedIndex = in.readUnsignedByte();
		Entry[] read = new Entry[in.readUnsignedByte()];
		for (int i = 0; i < read.length; i++) {
			read[i] = new Entry();
			read[i].title = in.readUTF();
			read[i].rows = new String[in.readUnsignedByte()];
			for (int j = 0; j < read[i].rows.length; j++) {
				read[i].rows[j] = in.readUTF();
			}
		}
		entries = read;
	}
}
