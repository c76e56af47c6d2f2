import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public class IoUtil {

	/**
	 * The seed of a packet checksum: the client's fields and the shared secret.
	 */
	public static int checksumInit(int clientVersion, int screenMode, int majorVersion, int minorVersion, int deviceId,
			int colorDepth, String secret) {
		byte[] fields = { (byte) (clientVersion >> 8), (byte) clientVersion, (byte) screenMode, (byte) majorVersion,
				(byte) minorVersion, (byte) (deviceId >> 8), (byte) deviceId, (byte) colorDepth };
		return GameUtil.hash(0, fields, secret.getBytes(), 4);
	}

	/**
	 * The 16-bit checksum of header, extra block and payload; the checksum bytes of the header
	 * must be 0 while it is computed.
	 */
	public static int checksumUpdate(int seed, byte[] header, byte[] extra, byte[] payload) {
		return GameUtil.hash(GameUtil.hash(seed, header, extra, 4), payload, null, 2);
	}

	/**
	 * Writes the low bytes of value, high byte first.
	 */
	public static void writeChecksum(int value, int bytes, byte[] buffer, int offset) {
		for (int i = 0; i < bytes; i++) {
			buffer[offset + i] = (byte) (value >> (8 * (bytes - 1 - i)));
		}
	}

	public static void closeQuietly(Object o) {
		try {
			if (o instanceof InputStream) {
				((InputStream) o).close();
			} else if (o instanceof OutputStream) {
				((OutputStream) o).close();
			} else if (o instanceof Connection) {
				((Connection) o).close();
			}
		} catch (Exception e) {
		}
	}
}
