/*
 * Keeps one biome id per position of a 16x16x16 section as a palette of ids plus a packed BitArray
 * of palette indices, or with no array at all when a single id covers every position. setBiome
 * appends new ids through idFor, which widens the array as the palette grows, and only marks the
 * layer dirty, so replaced ids stay in the palette until compact drops them, remaps the indices
 * and rebuilds paletteIndex. Every writer compacts first, so serialized palettes hold only live
 * ids. A one-byte copy-previous header stands for the layer below, and readFromDisk resolves it by
 * copying the previous storage.
 */
package org.dravavex.server.level.chunk;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.Arrays;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.protocol.common.util.VarInts;
import org.dravavex.server.level.chunk.bitarray.BitArray;
import org.dravavex.server.level.chunk.bitarray.BitArrayVersion;

/**
 * Three-dimensional biome layer of a 16x16x16 section. Biome ids are stored as an indexed palette.
 */
public class BiomeStorage {

    private static final int SIZE = 16 * 16 * 16;
    /**
     * Header bits value meaning the layer repeats the previous section's biomes; both 0xFF and
     * 0xFE shift right by one to 127.
     */
    private static final int COPY_PREVIOUS_BITS = 127;

    /**
     * Biome ids addressed by the values in bitArray. It may hold unused or repeated ids until
     * compact runs, and it is never empty: entry 0 is the single biome when bitArray is null.
     */
    private final IntList palette;
    /**
     * Reverse lookup from biome id to palette index; get returns -1 for ids that are not in the
     * palette.
     */
    private final Int2IntOpenHashMap paletteIndex;
    /**
     * Null means every position uses palette index 0.
     */
    private @Nullable BitArray bitArray;
    /**
     * Set whenever the palette may contain unused or duplicate entries; compact clears it.
     */
    private boolean needsCompaction;

    public BiomeStorage(int defaultBiomeId) {
        this(null, IntArrayList.of(defaultBiomeId), false);
    }

    private BiomeStorage(@Nullable BitArray bitArray, IntList palette, boolean needsCompaction) {
        this.bitArray = bitArray;
        this.palette = palette;
        this.paletteIndex = new Int2IntOpenHashMap(palette.size());
        this.paletteIndex.defaultReturnValue(-1);
        // The given palette arrives already filled from copy or readFromDisk, so the lookup map
        // has to be built from it here.
        this.rebuildPaletteIndex();
        this.needsCompaction = needsCompaction;
    }

    public int getBiome(int index) {
        Objects.checkIndex(index, SIZE);
        return this.palette.getInt(this.paletteIndexAt(index));
    }

    public void setBiome(int index, int biomeId) {
        Objects.checkIndex(index, SIZE);
        // Returning early on an unchanged value keeps the palette from growing and leaves the
        // compaction flag alone.
        if (this.palette.getInt(this.paletteIndexAt(index)) == biomeId) {
            return;
        }
        int paletteId = this.idFor(biomeId);
        // idFor creates the array whenever it is still null, so bitArray is non-null by this
        // point.
        Objects.requireNonNull(this.bitArray).set(index, paletteId);
        // The replaced id may now be unused; the compaction done by the next write removes it.
        this.needsCompaction = true;
    }

    public BiomeStorage copy() {
        // The palette goes into a new list, and the constructor rebuilds the lookup map from it.
        return new BiomeStorage(this.bitArray == null ? null : this.bitArray.copy(), new IntArrayList(this.palette), this.needsCompaction);
    }

    public void writeToNetwork(ByteBuf buffer, @Nullable BiomeStorage previous) {
        this.compact();
        // The copy-previous byte is sent only when both layers have index arrays, neither has 0 as
        // its first palette entry, and every position holds the same id. 0xFF is bits 127 with the
        // runtime flag set.
        if (previous != null && this.bitArray != null && previous.bitArray != null && this.palette.getInt(0) != 0 && previous.palette.getInt(0) != 0 &&
                this.hasSameValues(previous)) {
            // Header with COPY_PREVIOUS_BITS: the previous layer is reused
            buffer.writeByte(0xFF);
            return;
        }

        // Otherwise the full layer follows: the header and index words, a VarInt palette size only
        // when an index array exists, then each palette id as a VarInt.
        this.writeIndices(buffer, true);
        if (this.bitArray != null) {
            VarInts.writeInt(buffer, this.palette.size());
        }
        for (int index = 0; index < this.palette.size(); index++) {
            VarInts.writeInt(buffer, this.palette.getInt(index));
        }
    }

    public void writeToDisk(ByteBuf buffer, @Nullable BiomeStorage previous) {
        this.compact();
        // On disk, any layer whose values match the previous one, uniform or not, collapses to
        // 0xFE, which is 127 shifted left with the runtime bit clear.
        if (previous != null && this.hasSameValues(previous)) {
            buffer.writeByte(0xFE);
            return;
        }

        this.writeIndices(buffer, false);
        if (this.bitArray != null) {
            // Uniform layers omit the size, and readFromDisk then reads exactly one little-endian
            // id.
            buffer.writeIntLE(this.palette.size());
        }
        for (int index = 0; index < this.palette.size(); index++) {
            buffer.writeIntLE(this.palette.getInt(index));
        }
    }

    public static BiomeStorage readFromDisk(ByteBuf buffer, @Nullable BiomeStorage previous) {
        int header = buffer.readUnsignedByte();
        // The low bit is the runtime flag and is ignored here; the upper seven bits give the index
        // width.
        int bits = header >>> 1;
        if (bits == COPY_PREVIOUS_BITS) {
            if (previous == null) {
                throw new IllegalArgumentException("Biome copy-last record has no previous layer");
            }
            return previous.copy();
        }
        if (bits == 0) {
            return new BiomeStorage(buffer.readIntLE());
        }

        BitArrayVersion version = BitArrayVersion.fromBits(bits);
        // The word count follows from the bit width and the 4096 positions, so no length is
        // stored.
        int[] words = new int[version.wordCount(SIZE)];
        for (int index = 0; index < words.length; index++) {
            words[index] = buffer.readIntLE();
        }
        int paletteSize = buffer.readIntLE();
        // The palette must be non-empty, and its largest index, paletteSize - 1, must fit within
        // the version's max value.
        if (paletteSize < 1 || paletteSize - 1 > version.getMaxValue()) {
            throw new IllegalArgumentException("Invalid biome palette size " + paletteSize + " for " + bits + "-bit indices");
        }

        IntList palette = new IntArrayList(paletteSize);
        for (int index = 0; index < paletteSize; index++) {
            palette.add(buffer.readIntLE());
        }
        // Stored palettes may carry duplicates or unused ids, so the layer is built dirty and
        // compacted at once, which also rejects indices that point past the palette.
        BiomeStorage storage = new BiomeStorage(version.createArray(SIZE, words), palette, true);
        storage.compact();
        return storage;
    }

    private int paletteIndexAt(int index) {
        return this.bitArray == null ? 0 : this.bitArray.get(index);
    }

    /**
     * Returns the palette index for biomeId, appending the id if it is absent. A palette of 4096
     * entries is compacted first, because at most 4096 distinct ids can be live. Compaction can
     * null the array, and then the resize below recreates it.
     */
    private int idFor(int biomeId) {
        int existing = this.paletteIndex.get(biomeId);
        if (existing != -1) {
            return existing;
        }

        if (this.palette.size() >= SIZE) {
            this.compact();
        }
        int index = this.palette.size();
        // A new index above the array's max value, or a missing array, needs a width that fits
        // index + 1 entries.
        if (this.bitArray == null || index > this.bitArray.getVersion().getMaxValue()) {
            this.resize(BitArrayVersion.forPaletteSize(index + 1));
        }
        this.palette.add(biomeId);
        this.paletteIndex.put(biomeId, index);
        return index;
    }

    /**
     * Copies all 4096 indices into a new array of the given version; idFor calls it when the
     * current width cannot hold the next index.
     */
    private void resize(BitArrayVersion version) {
        BitArray resized = version.createArray(SIZE);
        if (this.bitArray != null) {
            for (int index = 0; index < SIZE; index++) {
                resized.set(index, this.bitArray.get(index));
            }
        }
        this.bitArray = resized;
    }

    /**
     * Walks all 4096 positions and gives each palette index in use a new index in first-seen
     * order, merging entries that share a biome id. Example: palette [7, 3, 7] with positions
     * using only indices 2 and 0 becomes [7] with remap 2->0 and 0->0, and because one id remains
     * the array is dropped.
     */
    private void compact() {
        if (!this.needsCompaction) {
            return;
        }

        IntList livePalette = new IntArrayList();
        Int2IntOpenHashMap liveIndex = new Int2IntOpenHashMap();
        liveIndex.defaultReturnValue(-1);
        int[] remap = new int[this.palette.size()];
        Arrays.fill(remap, -1);
        for (int index = 0; index < SIZE; index++) {
            int oldId = this.paletteIndexAt(index);
            // Guards against index data read from disk that points past the palette.
            if (oldId >= this.palette.size()) {
                throw new IllegalArgumentException("Biome palette index " + oldId + " at position " + index + " exceeds palette size " + this.palette.size());
            }
            // remap caches the new index per old index, so each palette entry is resolved once.
            if (remap[oldId] == -1) {
                int biomeId = this.palette.getInt(oldId);
                int newId = liveIndex.get(biomeId);
                if (newId == -1) {
                    newId = livePalette.size();
                    livePalette.add(biomeId);
                    liveIndex.put(biomeId, newId);
                }
                remap[oldId] = newId;
            }
        }

        BitArray compacted = null;
        // A single live id needs no array, and a null bitArray then reads index 0 everywhere.
        if (livePalette.size() > 1) {
            compacted = BitArrayVersion.forPaletteSize(livePalette.size()).createArray(SIZE);
            for (int index = 0; index < SIZE; index++) {
                compacted.set(index, remap[this.paletteIndexAt(index)]);
            }
        }
        this.palette.clear();
        this.palette.addAll(livePalette);
        this.rebuildPaletteIndex();
        this.bitArray = compacted;
        this.needsCompaction = false;
    }

    /**
     * Compares the biome id at each position, so layers with different palettes or bit widths can
     * still be equal. The identical-words check only skips the 4096-position loop.
     */
    private boolean hasSameValues(BiomeStorage other) {
        if (this == other) {
            return true;
        }
        if (this.bitArray == null && other.bitArray == null) {
            return this.palette.getInt(0) == other.palette.getInt(0);
        }
        if (this.bitArray != null && other.bitArray != null && this.bitArray.getVersion() == other.bitArray.getVersion() &&
                this.palette.equals(other.palette) && Arrays.equals(this.bitArray.getWords(), other.bitArray.getWords())) {
            return true;
        }
        for (int index = 0; index < SIZE; index++) {
            if (this.palette.getInt(this.paletteIndexAt(index)) != other.palette.getInt(other.paletteIndexAt(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * If an id appears twice, the later index wins; after compaction ids are unique.
     */
    private void rebuildPaletteIndex() {
        this.paletteIndex.clear();
        for (int index = 0; index < this.palette.size(); index++) {
            this.paletteIndex.put(this.palette.getInt(index), index);
        }
    }

    /**
     * The header byte is the bit width shifted left by one, with the runtime flag in bit 0. For
     * example, 4 bits for the network gives (4 << 1) | 1 = 9. Little-endian words follow, none for
     * a uniform layer.
     */
    private void writeIndices(ByteBuf buffer, boolean runtime) {
        int bits = this.bitArray == null ? 0 : this.bitArray.getVersion().getBits();
        buffer.writeByte((bits << 1) | (runtime ? 1 : 0));
        if (this.bitArray != null) {
            for (int word : this.bitArray.getWords()) {
                buffer.writeIntLE(word);
            }
        }
    }
}
