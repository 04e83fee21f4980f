/*
 * Stores the block states of one 16x16x16 section layer as a palette of BlockState references plus
 * a packed BitArray of palette indices, dropping the array when one state fills the layer. States
 * are compared by reference identity throughout, both in the lookup map and in setBlock. setBlock
 * appends through idFor, widening the array as needed and keeping nonAirCount current, while
 * compact prunes stale entries, remaps indices and recounts non-air blocks before every write.
 * Network output sends palette entries as runtime ids from BlockPalette, and storage output and
 * readFromStorage use little-endian NBT compounds through BlockStateCodec.
 */
package org.dravavex.server.level.chunk;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.protocol.common.util.VarInts;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.block.BlockStateCodec;
import org.dravavex.server.level.chunk.bitarray.BitArray;
import org.dravavex.server.level.chunk.bitarray.BitArrayVersion;

/**
 * One three-dimensional block layer of a 16x16x16 chunk section.
 */
public class BlockStorage {

    private static final int SIZE = 16 * 16 * 16;

    /**
     * States addressed by the values in bitArray; it may hold unused or repeated entries until
     * compaction and never becomes empty.
     */
    private final List<BlockState> palette;
    /**
     * Identity-keyed reverse lookup whose getInt returns -1 for absent states.
     */
    private final Reference2IntOpenHashMap<BlockState> paletteIndex;
    /**
     * Null means every position uses palette index 0.
     */
    private @Nullable BitArray bitArray;
    /**
     * Number of positions holding a state other than AIR; it is kept in step by setBlock and
     * recomputed by compact.
     */
    private int nonAirCount;
    /**
     * Set when the palette may contain unused entries or the count may need recomputing.
     */
    private boolean needsCompaction;

    /**
     * A new layer is all AIR, with no index array and nothing to compact.
     */
    public BlockStorage() {
        this(null, new ReferenceArrayList<>(List.of(BlockStates.AIR)), 0, false);
    }

    private BlockStorage(@Nullable BitArray bitArray, List<BlockState> palette, int nonAirCount, boolean needsCompaction) {
        this.bitArray = bitArray;
        this.palette = palette;
        this.paletteIndex = new Reference2IntOpenHashMap<>(palette.size());
        this.paletteIndex.defaultReturnValue(-1);
        this.rebuildPaletteIndex();
        this.nonAirCount = nonAirCount;
        this.needsCompaction = needsCompaction;
    }

    public BlockState getBlock(int index) {
        Objects.checkIndex(index, SIZE);
        return this.palette.get(this.paletteIndexAt(index));
    }

    public void setBlock(int index, BlockState state) {
        Objects.checkIndex(index, SIZE);
        Objects.requireNonNull(state, "state");
        BlockState previous = this.palette.get(this.paletteIndexAt(index));
        // Identity comparison; an unchanged state leaves the palette, the count and the flag
        // untouched.
        if (previous == state) {
            return;
        }

        int paletteId = this.idFor(state);
        // idFor creates the array whenever it was null, so this cannot fail.
        Objects.requireNonNull(this.bitArray).set(index, paletteId);
        // Only changes into or out of AIR move the count; replacing one solid state with another
        // leaves it as it is.
        if (previous == BlockStates.AIR) {
            this.nonAirCount++;
        } else if (state == BlockStates.AIR) {
            this.nonAirCount--;
        }
        // The replaced state may now be unused; the next write compacts it away.
        this.needsCompaction = true;
    }

    public boolean isEmpty() {
        return this.nonAirCount == 0;
    }

    public BlockStorage copy() {
        return new BlockStorage(this.bitArray == null ? null : this.bitArray.copy(), new ReferenceArrayList<>(this.palette),
                this.nonAirCount, this.needsCompaction);
    }

    public void writeToNetwork(ByteBuf buffer) {
        this.compact();
        this.writeIndices(buffer, true);
        if (this.bitArray != null) {
            VarInts.writeInt(buffer, this.palette.size());
        }

        for (BlockState state : this.palette) {
            // Each state is sent as its runtime id, so network output depends on the global block
            // palette.
            VarInts.writeInt(buffer, BlockPalette.INSTANCE.getDefinition(state).getRuntimeId());
        }
    }

    public void writeToStorage(ByteBuf buffer) {
        this.compact();
        this.writeIndices(buffer, false);
        if (this.bitArray != null) {
            buffer.writeIntLE(this.palette.size());
        }

        // Palette entries follow as consecutive little-endian NBT compounds, one per entry, after
        // the optional size.
        try (NBTOutputStream output = NbtUtils.createWriterLE(new ByteBufOutputStream(buffer))) {
            for (BlockState state : this.palette) {
                output.writeTag(BlockStateCodec.write(state));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Unable to write block palette", exception);
        }
    }

    public static BlockStorage readFromStorage(ByteBuf buffer) {
        return readFromStorage(buffer, BlockStateCodec::read);
    }

    public static BlockStorage readFromStorage(ByteBuf buffer, Function<NbtMap, BlockState> decoder) {
        Objects.requireNonNull(decoder, "decoder");
        int header = buffer.readUnsignedByte();
        // A set low bit marks a runtime-id palette, which carries no NBT and so cannot be decoded
        // here.
        if ((header & 1) != 0) {
            throw new IllegalArgumentException("Runtime-ID palettes cannot be read as persisted block states");
        }

        int bits = header >>> 1;
        BitArray indices = null;
        // With zero bits the layer is uniform, and exactly one compound follows with no size
        // field.
        int paletteSize = 1;
        if (bits != 0) {
            BitArrayVersion version = BitArrayVersion.fromBits(bits);
            int[] words = new int[version.wordCount(SIZE)];
            for (int index = 0; index < words.length; index++) {
                words[index] = buffer.readIntLE();
            }
            indices = version.createArray(SIZE, words);
            paletteSize = buffer.readIntLE();
            // The palette must be non-empty, and its largest index, paletteSize - 1, must fit the
            // version's max value.
            if (paletteSize < 1 || paletteSize - 1 > version.getMaxValue()) {
                throw new IllegalArgumentException("Invalid block palette size " + paletteSize + " for " + bits + "-bit indices");
            }
        }

        List<BlockState> palette = new ReferenceArrayList<>(paletteSize);
        try (NBTInputStream input = NbtUtils.createReaderLE(new ByteBufInputStream(buffer))) {
            for (int index = 0; index < paletteSize; index++) {
                // Each entry must be a compound tag, and the decoder may not return null.
                if (!(input.readTag() instanceof NbtMap tag)) {
                    throw new IllegalArgumentException("Block palette entry " + index + " must be a compound");
                }
                palette.add(Objects.requireNonNull(decoder.apply(tag), "decoded block state"));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Unable to read block palette", exception);
        }
        // nonAirCount starts at 0 and becomes correct only when compact recounts it, which needs
        // the dirty flag set.
        BlockStorage storage = new BlockStorage(indices, palette, 0, true);
        storage.compact();
        return storage;
    }

    private int paletteIndexAt(int index) {
        return this.bitArray == null ? 0 : this.bitArray.get(index);
    }

    /**
     * Returns the index for state, appending it if absent. A full palette of 4096 entries is
     * compacted first, and a new index beyond the array's max value, or a null array, triggers a
     * resize to fit index + 1 entries.
     */
    private int idFor(BlockState state) {
        int existing = this.paletteIndex.getInt(state);
        if (existing != -1) {
            return existing;
        }

        if (this.palette.size() >= SIZE) {
            this.compact();
        }
        int index = this.palette.size();
        if (this.bitArray == null || index > this.bitArray.getVersion().getMaxValue()) {
            this.resize(BitArrayVersion.forPaletteSize(index + 1));
        }
        this.palette.add(state);
        this.paletteIndex.put(state, index);
        return index;
    }

    /**
     * Copies all 4096 indices into a new array of the wider version chosen by idFor.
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
     * Rebuilds a palette of live states in first-seen order and counts non-AIR positions in the
     * same pass. Example: palette [AIR, stone, dirt] where dirt is no longer placed and position 0
     * is AIR becomes [AIR, stone] with a two-entry array.
     */
    private void compact() {
        if (!this.needsCompaction) {
            return;
        }

        List<BlockState> livePalette = new ReferenceArrayList<>();
        Reference2IntOpenHashMap<BlockState> liveIndex = new Reference2IntOpenHashMap<>();
        liveIndex.defaultReturnValue(-1);
        int[] remap = new int[this.palette.size()];
        Arrays.fill(remap, -1);
        int nonAir = 0;
        for (int index = 0; index < SIZE; index++) {
            int oldId = this.paletteIndexAt(index);
            // Rejects index data from storage that points past the palette.
            if (oldId >= this.palette.size()) {
                throw new IllegalArgumentException("Block palette index " + oldId + " at position " + index + " exceeds palette size " + this.palette.size());
            }
            BlockState state = this.palette.get(oldId);
            if (remap[oldId] == -1) {
                int newId = liveIndex.getInt(state);
                if (newId == -1) {
                    newId = livePalette.size();
                    livePalette.add(state);
                    liveIndex.put(state, newId);
                }
                remap[oldId] = newId;
            }
            // This counts positions, so one state used at many positions adds once for each of
            // them.
            if (state != BlockStates.AIR) {
                nonAir++;
            }
        }

        BitArray compacted = null;
        // A single live state needs no array; every position then reads index 0.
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
        this.nonAirCount = nonAir;
        this.needsCompaction = false;
    }

    /**
     * If a state appears twice, the later index wins; after compaction entries are unique.
     */
    private void rebuildPaletteIndex() {
        this.paletteIndex.clear();
        for (int index = 0; index < this.palette.size(); index++) {
            this.paletteIndex.put(this.palette.get(index), index);
        }
    }

    /**
     * The header is the bit width shifted left by one with the runtime flag in bit 0, followed by
     * the index words as little-endian ints when an array exists.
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
