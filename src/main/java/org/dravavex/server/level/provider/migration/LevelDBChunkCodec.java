/*
 * Format-specific decoding steps that LevelDBChunkReader delegates to: section payloads, numeric
 * legacy blocks, tick block states, biome and height entries, the finalization record, and
 * conversion of entity and block entity NBT.
 */
package org.dravavex.server.level.provider.migration;

import java.io.IOException;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.ChunkGenerationStatus;

public interface LevelDBChunkCodec {

    BlockStorage[] readSection(byte[] data, int sectionY) throws IOException;

    BlockState readLegacyBlock(int id, int metadata) throws IOException;

    BlockState readTickState(NbtMap tick) throws IOException;

    int readColumnBiome(byte[] biomeIdsXzy, int x, int z);

    int readHeight(int entry, int minY, boolean threeDimensional);

    ChunkGenerationStatus readGeneration(byte @Nullable [] data) throws IOException;

    NbtMap convertEntity(NbtMap nbt);

    NbtMap convertBlockEntity(NbtMap nbt);
}
