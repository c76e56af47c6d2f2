// Stand-in for the BlackBerry DataBuffer: a read cursor over a byte range.
package net.rim.device.api.util;

import java.io.EOFException;

public class DataBuffer {
    private final byte[] data;
    private final int start;
    private final int end;
    private int position;

    /**
     * Ignores bigEndian, unlike BlackBerry's DataBuffer, which applies it to multi-byte reads.
     */
    public DataBuffer(byte[] data, int offset, int length, boolean bigEndian) {
        this.data = data;
        this.start = offset;
        this.end = offset + length;
        this.position = offset;
    }

    public byte readByte() throws EOFException {
        if (position >= end) {
            throw new EOFException();
        }
        return data[position++];
    }

    public int getPosition() {
        return position - start;
    }

    public void setPosition(int p) {
        position = start + p;
    }
}
