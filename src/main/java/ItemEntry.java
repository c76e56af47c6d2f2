import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A track. Layout: int id, byte bits (1 flagged, 2 unlocked), byte kind, byte group, byte name
 * count, then the names as UTF ("" for none). names[0] is the title, [1] the artist, [3] the merge
 * marker; the bundled song is MIDI resource 0x0B000000 + id. values and states hold the best score and stars per
 * difficulty.
 */
public class ItemEntry {
	public int id;
	public String[] names;
	public boolean flagged;
	public boolean unlocked;
	public boolean ready;
	public int progress;
	public int[] values;
	public byte[] states;
	private int kind;
	private int group;

	/**
	 * Returns false for a bad entry: an id below 1, a group past 4, or fewer than two names.
	 */
	public boolean read(DataInputStream in) throws IOException {
		id = in.readInt();
		int bits = in.readByte();
		flagged = (bits & 1) != 0;
		unlocked = (bits & 2) != 0;
		kind = in.readByte();
		group = in.readByte();
		int count = in.readByte();
		if (id < 1 || group < 0 || group > 4 || count < 2) {
			return false;
		}
		names = new String[Math.max(count, 4)];
		for (int i = 0; i < count; i++) {
			String s = in.readUTF();
			names[i] = s.length() == 0 ? null : s;
		}
		return true;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(id);
		out.writeByte((flagged ? 1 : 0) | (unlocked ? 2 : 0));
		out.writeByte(kind);
		out.writeByte(group);
		out.writeByte(names.length);
		for (int i = 0; i < names.length; i++) {
			out.writeUTF(names[i] == null ? "" : names[i]);
		}
	}

	public void init() {
		values = new int[3];
		states = new byte[3];
		ready = false;
		progress = 0;
	}

	public int group() {
		return group;
	}

	public int kind() {
		return kind;
	}

	/** The number of difficulties with a score. */
	public int count() {
		int n = 0;
		for (int i = 0; i < 3; i++) {
			n += values[i] > 0 ? 1 : 0;
		}
		return n;
	}

	/** The stars earned over all difficulties. */
	public int quantity() {
		return states[0] + states[1] + states[2];
	}

	/** The best score of any difficulty. */
	public int getScore() {
		return Math.max(values[0], Math.max(values[1], values[2]));
	}

	/** The scores of all difficulties together, as sent to the server. */
	public int getSize() {
		return values[0] + values[1] + values[2];
	}
}
