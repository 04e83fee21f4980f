/*
 * Maps Nukkit's stored generation markers to ChunkGenerationStatus: a 4-byte little-endian
 * finalization int from LevelDB, or the TerrainPopulated and TerrainGenerated flags from an Anvil
 * chunk root.
 */
package org.dravavex.server.level.provider.migration;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.level.chunk.ChunkGenerationStatus;

@UtilityClass
public class NukkitChunkGeneration {
    public static ChunkGenerationStatus readLevelDB(byte @Nullable [] data) throws IOException {
        // A chunk with no stored finalization value is treated as fully finished.
        if (data == null) {
            return ChunkGenerationStatus.FINISHED;
        }
        if (data.length != Integer.BYTES) {
            throw new IOException("Invalid Nukkit finalization state");
        }

        // 0 means generated, 1 and 2 mean finished, and -1 means new; any other value is rejected.
        return switch (ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt()) {
            case 0 -> ChunkGenerationStatus.GENERATED;
            case 1, 2 -> ChunkGenerationStatus.FINISHED;
            case -1 -> ChunkGenerationStatus.NEW;
            default -> throw new IOException("Unknown Nukkit finalization state: " + ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt());
        };
    }

    public static ChunkGenerationStatus readAnvil(NbtMap root) {
        // The populated flag takes precedence, so a populated chunk is finished whatever
        // TerrainGenerated says.
        if (root.getBoolean("TerrainPopulated")) {
            return ChunkGenerationStatus.FINISHED;
        }
        return root.getBoolean("TerrainGenerated") ? ChunkGenerationStatus.GENERATED : ChunkGenerationStatus.NEW;
    }
}
