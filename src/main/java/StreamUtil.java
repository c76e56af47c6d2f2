/*
 * Big-endian helpers for binary data: reading a fixed byte count, reading an int array prefixed by
 * a signed 16-bit count, and packing or unpacking shorts in byte arrays.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class StreamUtil {

	public static byte[] readBytes(DataInputStream stream, int count) throws IOException {
		byte[] data = new byte[count];
		stream.readFully(data);
		return data;
	}

	public static int[] readIntArray(DataInputStream stream) throws IOException {
		short count = stream.readShort();
		int[] values = new int[count];

		for (int i = 0; i < count; i++) {
			values[i] = stream.readInt();
		}

		return values;
	}

	public static short readShort(byte[] buffer, int offset) {
		// The bytes 0x12, 0xF4 give 0x12F4; masking the low byte keeps its sign from spreading
		// into the high byte.
		return (short)((buffer[offset] << 8 & 0xFF00) | (buffer[offset + 1] & 0xFF));
	}

	public static short writeShort(byte[] buffer, int offset, short value) {
		buffer[offset] = (byte)(value >> 8 & 0xFF);
		buffer[offset + 1] = (byte)(value & 0xFF);
		return value;
	}

}
