/*
 * Keeps a bit set in a byte array with a four-byte header: the bit length at offset 0, the number
 * of set bits at offset 2, and bit i in byte 4 + i/8 under mask 1 << i%8.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class BitArray {
    public static byte[] create(int bitCount) {
        byte[] data = new byte[4 + (bitCount + 7) / 8]; // 4-byte header + bit data
        StreamUtil.writeShort(data, 0, (short) bitCount); // store length
        return data;
    }

    public static byte[] read(DataInputStream stream) throws IOException {
        int bitCount = stream.readUnsignedShort();
        byte[] data = new byte[4 + (bitCount + 7) / 8];
        StreamUtil.writeShort(data, 0, (short) bitCount); // store length
        // Starting at offset 2, the stream fills the stored set-bit count and then the (bitCount +
        // 7) / 8 bit bytes.
        stream.readFully(data, 2, 2 + (bitCount + 7) / 8);
        return data;
    }

    public static void setBit(byte[] array, int bitIndex, boolean value) {
        int countDelta = 0;
        int byteIndex = 4 + bitIndex / 8;
        byte current = array[byteIndex];

        if (value) {
            // The count changes only when the bit flips, so setting a bit that is already set
            // leaves the count as it is.
            if (!getBit(array, bitIndex)) {
                array[byteIndex] = (byte) (current | 1 << bitIndex % 8);
                countDelta = 1;
            }
        } else if (getBit(array, bitIndex)) {
            array[byteIndex] = (byte) (current & ~(1 << bitIndex % 8));
            countDelta = -1;
        }

        int count = count(array);
        StreamUtil.writeShort(array, 2, (short) (count + countDelta));
    }

    public static boolean getBit(byte[] array, int bitIndex) {
        byte current = array[4 + bitIndex / 8];
        return (current & 1 << bitIndex % 8) != 0;
    }

    public static int count(byte[] array) {
        return 65535 & StreamUtil.readShort(array, 2);
    }
}
