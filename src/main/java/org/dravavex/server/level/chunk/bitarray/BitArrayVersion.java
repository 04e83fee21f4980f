/*
 * Describes each supported bit width for packed palette indices and builds the matching array.
 * Each constant derives how many entries fit in one 32-bit word and the largest value one entry
 * holds. forPaletteSize picks the narrowest width for a palette, wordCount sizes the backing int
 * array, and createArray checks that array and chooses Pow2BitArray when the width divides 32
 * evenly, else PaddedBitArray.
 */
package org.dravavex.server.level.chunk.bitarray;

import java.util.Objects;

import lombok.Getter;

@Getter
public enum BitArrayVersion {
    V1(1),
    V2(2),
    V3(3),
    V4(4),
    V5(5),
    V6(6),
    V8(8),
    V16(16);

    private static final BitArrayVersion[] VERSIONS = values();

    private final int bits;
    private final int entriesPerWord;
    private final int maxValue;

    BitArrayVersion(int bits) {
        this.bits = bits;
        // Integer division leaves unused high bits when the width does not divide 32: V3 gets 10
        // entries using 30 bits, with 2 bits of padding.
        this.entriesPerWord = 32 / bits;
        // For V3 this is (1 << 3) - 1 = 7, the all-ones mask used by get and set.
        this.maxValue = (1 << bits) - 1;
    }

    public static BitArrayVersion fromBits(int bits) {
        return switch (bits) {
            case 1 -> V1;
            case 2 -> V2;
            case 3 -> V3;
            case 4 -> V4;
            case 5 -> V5;
            case 6 -> V6;
            case 8 -> V8;
            case 16 -> V16;
            default -> throw new IllegalArgumentException("Unsupported palette bit width: " + bits);
        };
    }

    public static BitArrayVersion forPaletteSize(int paletteSize) {
        // The upper bound is 65536, the number of distinct values V16 can index.
        if (paletteSize < 1 || paletteSize > V16.maxValue + 1) {
            throw new IllegalArgumentException("Invalid palette size: " + paletteSize);
        }

        // Constants are declared in ascending width, so the first match is the narrowest: a
        // palette of 5 needs index 4, which exceeds V2's 3 and fits V3's 7.
        for (BitArrayVersion version : VERSIONS) {
            if (paletteSize - 1 <= version.getMaxValue()) {
                return version;
            }
        }

        throw new IllegalStateException("No layout for palette size " + paletteSize);
    }

    public int wordCount(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative bit-array size: " + size);
        }

        // Rounds up so a partly filled last word is counted: 4096 entries at V3 need ceilDiv(4096,
        // 10) = 410 words.
        return Math.ceilDiv(size, this.entriesPerWord);
    }

    public BitArray createArray(int size) {
        return this.createArray(size, new int[this.wordCount(size)]);
    }

    public BitArray createArray(int size, int[] words) {
        Objects.requireNonNull(words, "words");

        int expected = this.wordCount(size);
        if (words.length != expected) {
            throw new IllegalArgumentException("Expected " + expected + " packed words, got " + words.length);
        }

        // Widths 1, 2, 4, 8 and 16 take the shift-based class; 3, 5 and 6 take the padded one.
        return 32 % this.bits == 0 ? new Pow2BitArray(this, size, words) : new PaddedBitArray(this, size, words);
    }
}
