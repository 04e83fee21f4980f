/*
 * Routes sub-chunk reads and writes to the serializer for the given format version. Versions 1, 8
 * and 9 are handled.
 */
package org.dravavex.server.level.provider.leveldb.serializer;

import io.netty.buffer.ByteBuf;

import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.CloudChunkBuilder;

public class ChunkSectionSerializers {

    public static void serialize(ByteBuf buf, BlockStorage[] layers, int sectionY, int version) {
        getSerializer(version).serialize(buf, layers, sectionY);
    }

    public static BlockStorage[] deserialize(ByteBuf buf, CloudChunkBuilder chunkBuilder, int sectionY, int version) {
        return getSerializer(version).deserialize(buf, chunkBuilder, sectionY);
    }

    public static ChunkSectionSerializer getSerializer(int version) {
        return switch (version) {
            // Numeric-ID sub-chunk versions are rejected; unknown versions are invalid.
            case 1 -> ChunkSectionSerializerV1.INSTANCE;
            case 8 -> ChunkSectionSerializerV8.INSTANCE;
            case 9 -> ChunkSectionSerializerV9.INSTANCE;
            // Callers can tell a retired version from an unknown one by the exception type.
            case 0, 2, 3, 4, 5, 6, 7 -> throw new UnsupportedOperationException(
                    "Numeric-ID sub-chunk storage is no longer supported: version " + version);
            default -> throw new IllegalArgumentException("Invalid sub-chunk version " + version);
        };
    }
}
