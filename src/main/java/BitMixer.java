/**
 * Keeps bit 2 of value, adds bits 1 and 0 of value shifted left and right by key>>2, then XORs
 * with key.
 */
public class BitMixer {
    public static int mix(int value, int key) {
        int bit1 = value & 4;
        int rotated = value << (key >> 2) & 2;
        int bit0 = value >> (key >> 2) & 1;
        return key ^ (bit1 | rotated | bit0);
    }
}
