import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The player's profile (record store 7) and the results kept on the tracks (record store 0,
 * through ItemStore.writeState and readState).
 */
public class Session {
	public static int profileId = -1;
	public static String profileName;
	public static String loginName;
	public static int sessionId;

	/**
	 * Reads the profile; with state set, the saved results too.
	 */
	public static void load(boolean state) {
		byte[] data = InputMapper.readRecord(7, 1);
		if (data != null) {
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				profileId = in.readInt();
				profileName = in.readUTF();
				loginName = profileName;
				sessionId = profileId;
			} catch (Exception e) {
			}
		}
		if (state) {
			refresh(false);
		}
	}

	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(profileId);
			out.writeUTF(profileName == null ? "" : profileName);
			InputMapper.writeRecord(7, 1, bytes.toByteArray());
		} catch (Exception e) {
		}
		refresh(true);
	}

	/**
	 * Forgets the results on the loaded tracks and, with profile set, the profile too.
	 */
	public static void reset(boolean profile) {
		if (profile) {
			profileId = -1;
			profileName = null;
			loginName = null;
			sessionId = 0;
		}
		for (int i = 0; ItemStore.items != null && i < ItemStore.items.length; i++) {
			ItemStore.items[i].init();
		}
	}

	/**
	 * With store set, writes the tracks' results; otherwise reads them back onto the loaded
	 * tracks.
	 */
	public static void refresh(boolean store) {
		try {
			if (store) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ItemStore.writeState(new DataOutputStream(bytes));
				InputMapper.writeRecord(0, 1, bytes.toByteArray());
			} else {
				byte[] data = InputMapper.readRecord(0, 1);
				if (data != null) {
					ItemStore.readState(new DataInputStream(new ByteArrayInputStream(data)));
				}
			}
		} catch (Exception e) {
		}
	}
}
