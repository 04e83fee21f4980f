package org.dravavex.server.level.provider.leveldb.serializer;

import io.netty.buffer.ByteBuf;

import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.CloudChunkBuilder;

/**
 * Reads and writes a chunk's block storage sections in one sub-chunk format version. A record
 * starts with its version byte, which both directions handle; sectionY is the section's y (the
 * block y shifted right by 4), which newer versions repeat in the record.
 */
interface ChunkSectionSerializer {

    void serialize(ByteBuf buf, BlockStorage[] sections, int sectionY);

    BlockStorage[] deserialize(ByteBuf buf, CloudChunkBuilder builder, int sectionY);
}
