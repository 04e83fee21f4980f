/*
 * Packed array for widths that divide 32 evenly, so each word holds a power-of-two number of
 * entries with no padding. The constructor precomputes a shift so get and set replace division
 * with a right shift and remainder with a mask. The backing array is held and returned without
 * copying, while copy clones it.
 */
package org.dravavex.server.level.chunk.bitarray;

import java.util.Objects;

public class Pow2BitArray implements BitArray {

    private final int[] words;
    private final BitArrayVersion version;
    private final int size;
    /**
     * Base-2 log of entries per word: V4 has 8 entries per word, so the shift is 3; V16 has 2,
     * giving 1; V1 has 32, giving 5.
     */
    private final int indexShift;

    Pow2BitArray(BitArrayVersion version, int size, int[] words) {
        this.version = version;
        this.size = size;
        this.words = words;

        this.indexShift = Integer.numberOfTrailingZeros(version.getEntriesPerWord());
    }

    @Override
    public int get(int index) {
        Objects.checkIndex(index, this.size);

        // Equivalent to division by entries per word because checkIndex has already rejected
        // negative indices.
        int wordIndex = index >>> this.indexShift;
        // Masking with entriesPerWord - 1 gives the remainder; with V4, index 13 is slot 13 & 7 =
        // 5, offset 20, in word 13 >>> 3 = 1.
        int offset = (index & (this.version.getEntriesPerWord() - 1)) * this.version.getBits();
        return (this.words[wordIndex] >>> offset) & this.version.getMaxValue();
    }

    @Override
    public void set(int index, int value) {
        Objects.checkIndex(index, this.size);

        if (value < 0 || value > this.version.getMaxValue()) {
            throw new IllegalArgumentException("Value " + value + " does not fit " + this.version.getBits() + " bits");
        }

        int wordIndex = index >>> this.indexShift;
        int offset = (index & (this.version.getEntriesPerWord() - 1)) * this.version.getBits();
        // The mask covers only this slot's bits, so clearing with ~mask leaves the neighbouring
        // entries untouched.
        int mask = this.version.getMaxValue() << offset;
        this.words[wordIndex] = (this.words[wordIndex] & ~mask) | (value << offset);
    }

    @Override
    public int size() {
        return this.size;
    }

    @Override
    public int[] getWords() {
        // Returns the live storage, so writes to it change this array.
        return words;
    }

    @Override
    public BitArrayVersion getVersion() {
        return version;
    }

    @Override
    public BitArray copy() {
        return new Pow2BitArray(this.version, this.size, this.words.clone());
    }
}
