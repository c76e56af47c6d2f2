import javax.microedition.rms.RecordStore;

/**
 * The record stores. Store n is named "store" + n; record numbers start at 1.
 */
public class InputMapper {

	public static boolean hasRecord(int store) {
		try {
			RecordStore rs = RecordStore.openRecordStore("store" + store, false);
			int n = rs.getNumRecords();
			rs.closeRecordStore();
			return n > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns null when the store or the record does not exist.
	 */
	public static byte[] readRecord(int store, int record) {
		try {
			RecordStore rs = RecordStore.openRecordStore("store" + store, false);
			try {
				return rs.getRecord(record);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Empty records are added until the record exists, then it is overwritten.
	 */
	public static void writeRecord(int store, int record, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore("store" + store, true);
			try {
				while (rs.getNextRecordID() <= record) {
					rs.addRecord(null, 0, 0);
				}
				rs.setRecord(record, data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	public static void reset(int store) {
		try {
			RecordStore.deleteRecordStore("store" + store);
		} catch (Exception e) {
		}
	}
}
