package org.dravavex.server.utils;

/**
 * Four-bit values packed two to a byte; an even index is the low nibble, an odd one the high.
 */
public class NibbleArray {

    private final byte[] data;

    /**
     * Wraps the bytes without copying, so writes reach the given array.
     */
    public NibbleArray(byte[] data) {
        this.data = data;
    }

    public NibbleArray(int entries) {
        // Rounds up, so 5 entries take 3 bytes.
        this(new byte[(entries + 1) / 2]);
    }

    public int get(int index) {
        return data[index >> 1] >>> ((index & 1) << 2) & 0xf;
    }

    public void set(int index, int value) {
        int shift = (index & 1) << 2;
        // Clears only this nibble, keeping its neighbour, and masks the value to 4 bits.
        data[index >> 1] = (byte) (data[index >> 1] & ~(0xf << shift) | (value & 0xf) << shift);
    }

    public byte[] getData() {
        return data;
    }
}
