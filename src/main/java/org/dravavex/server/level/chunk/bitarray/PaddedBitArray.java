/*
 * Packed array for widths that do not divide 32, where each word holds a whole number of entries
 * and leaves its high bits unused. Entries never span two words, so get and set find a word by
 * division and a bit offset by remainder. The backing array is used directly, not copied, by both
 * the constructor and getWords.
 */
package org.dravavex.server.level.chunk.bitarray;

import java.util.Objects;

public class PaddedBitArray implements BitArray {

    private final int[] words;
    private final BitArrayVersion version;
    private final int size;

    /**
     * Package-private so instances come from BitArrayVersion.createArray, which has already
     * checked the word count.
     */
    PaddedBitArray(BitArrayVersion version, int size, int[] words) {
        this.version = version;
        this.size = size;
        this.words = words;
    }

    @Override
    public int get(int index) {
        Objects.checkIndex(index, this.size);

        // With V3, index 13 maps to word 13 / 10 = 1 and offset (13 % 10) * 3 = 9 bits.
        int wordIndex = index / this.version.getEntriesPerWord();
        int offset = (index % this.version.getEntriesPerWord()) * this.version.getBits();
        return (this.words[wordIndex] >>> offset) & this.version.getMaxValue();
    }

    @Override
    public void set(int index, int value) {
        Objects.checkIndex(index, this.size);

        if (value < 0 || value > this.version.getMaxValue()) {
            throw new IllegalArgumentException("Value " + value + " does not fit " + this.version.getBits() + " bits");
        }

        int wordIndex = index / this.version.getEntriesPerWord();
        int offset = (index % this.version.getEntriesPerWord()) * this.version.getBits();
        // Clearing the slot before OR-ing in the value is needed because the old bits would
        // otherwise merge with the new ones.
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
        // Cloning the words gives the copy independent storage, unlike getWords.
        return new PaddedBitArray(this.version, this.size, this.words.clone());
    }
}
