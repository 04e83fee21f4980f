/*
 * Implements LevelDBChunkCodec for Nukkit worlds by delegating. Sub-chunk blobs go to
 * NukkitBlockStorageReader, numeric blocks and named states to NukkitBlockStateConverter, and
 * generation markers to NukkitChunkGeneration. Entity NBT goes through the item converter and then
 * the block converter. Because the storage reader shares the same converter, every path uses one
 * memo of decoded states. The field initializers load resources and can throw IOException, which
 * the declared constructor passes on.
 */
package org.dravavex.server.level.provider.migration;

import java.io.IOException;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.ChunkGenerationStatus;

public class NukkitLevelDBChunkCodec implements LevelDBChunkCodec {
    private final NukkitBlockStateConverter blocks = new NukkitBlockStateConverter();
    private final NukkitItemDataConverter items = new NukkitItemDataConverter();
    /**
     * Field initializers run in textual order, so blocks is set before this line; moved above it,
     * the reader's requireNonNull would throw.
     */
    private final NukkitBlockStorageReader storage = new NukkitBlockStorageReader(this.blocks);

    public NukkitLevelDBChunkCodec() throws IOException {
    }

    @Override
    public BlockStorage[] readSection(byte[] data, int y) throws IOException {
        return this.storage.readSection(data, y);
    }

    @Override
    public BlockState readLegacyBlock(int id, int metadata) {
        return this.blocks.read(id, metadata);
    }

    @Override
    public BlockState readTickState(NbtMap tag) throws IOException {
        // A named state compound is preferred; otherwise the unsigned byte tileID is read with
        // metadata 0.
        NbtMap state = tag.getCompound("blockState");
        if (state.containsKey("name")) {
            return this.blocks.readNamed(state);
        }
        if (tag.containsKey("tileID", NbtType.BYTE)) {
            return this.blocks.read(tag.getByte("tileID") & 0xFF, 0);
        }
        throw new IOException("Pending tick has no block reference");
    }

    @Override
    public int readColumnBiome(byte[] biomes, int x, int z) {
        // Biomes are one unsigned byte per column, indexed x * 16 + z, e.g. x 2, z 5 reads byte
        // 37.
        return biomes[(x * 16) + z] & 0xFF;
    }

    @Override
    public int readHeight(int storedHeight, int lowestHeight, boolean threeDimensional) {
        // The stored height is returned unchanged; the lowest height and the 3D flag do not affect
        // it.
        return storedHeight;
    }

    @Override
    public ChunkGenerationStatus readGeneration(byte @Nullable [] data) throws IOException {
        return NukkitChunkGeneration.readLevelDB(data);
    }

    @Override
    public NbtMap convertEntity(NbtMap entity) {
        // Items are converted first across the whole entity, then the block fields on the
        // top-level entity are rewritten.
        return this.blocks.convertEntity(this.items.convert(entity));
    }

    @Override
    public NbtMap convertBlockEntity(NbtMap blockEntity) {
        return this.blocks.convertBlockEntity(this.items.convert(blockEntity));
    }
}
