package org.dravavex.server.level.provider.leveldb.serializer;

import io.netty.buffer.ByteBuf;

import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.CloudChunkBuilder;

/**
 * Reads and writes a chunk's block storage sections in one sub-chunk format version.
 */
interface ChunkSectionSerializer {

    void serialize(ByteBuf buf, BlockStorage[] sections);

    BlockStorage[] deserialize(ByteBuf buf, CloudChunkBuilder builder);
}
