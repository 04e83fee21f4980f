/*
 * Reads and writes a sub-chunk in section format 1, which holds only the first block layer.
 */
package org.dravavex.server.level.provider.leveldb.serializer;

import io.netty.buffer.ByteBuf;

import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.CloudChunkBuilder;

/**
 * Version 1: the version byte and one block layer; the secondary layer is not stored.
 */
final class ChunkSectionSerializerV1 implements ChunkSectionSerializer {

    static final ChunkSectionSerializerV1 INSTANCE = new ChunkSectionSerializerV1();

    private ChunkSectionSerializerV1() {
    }

    @Override
    public void serialize(ByteBuf buf, BlockStorage[] layers, int sectionY) {
        // The version byte leads so the reader can choose the format; any layer after the first is
        // dropped.
        buf.writeByte(1);
        layers[0].writeToStorage(buf);
    }

    @Override
    public BlockStorage[] deserialize(ByteBuf buf, CloudChunkBuilder builder, int sectionY) {
        ChunkSectionSerializerV8.readVersion(buf, 1);
        // An empty second layer is added so callers always get two layers, as with the later
        // formats.
        return new BlockStorage[]{BlockStorage.readFromStorage(buf), new BlockStorage()};
    }
}
