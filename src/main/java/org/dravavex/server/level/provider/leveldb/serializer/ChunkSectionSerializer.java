package org.dravavex.server.level.provider.leveldb.serializer;

import io.netty.buffer.ByteBuf;

import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.CloudChunkBuilder;

/**
 * Reads and writes a section's block storage layers in one sub-chunk format version. A record
 * starts with its version byte, which both directions handle; sectionY is the section's y (the
 * block y shifted right by 4), which newer versions repeat in the record.
 */
interface ChunkSectionSerializer {

    void serialize(ByteBuf buf, BlockStorage[] layers, int sectionY);

    BlockStorage[] deserialize(ByteBuf buf, CloudChunkBuilder builder, int sectionY);
}
