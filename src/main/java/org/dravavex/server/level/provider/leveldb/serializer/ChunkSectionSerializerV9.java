/*
 * Reads and writes sub-chunks in section format 9, reusing format 8's layer code but storing the
 * section y so that a record under the wrong key is caught on read.
 */
package org.dravavex.server.level.provider.leveldb.serializer;

import io.netty.buffer.ByteBuf;

import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.CloudChunkBuilder;

/**
 * Version 9: like version 8, with the section y as a signed byte after the layer count.
 */
final class ChunkSectionSerializerV9 implements ChunkSectionSerializer {

    static final ChunkSectionSerializerV9 INSTANCE = new ChunkSectionSerializerV9();

    private ChunkSectionSerializerV9() {
    }

    @Override
    public void serialize(ByteBuf buf, BlockStorage[] layers, int sectionY) {
        // Checked before any byte is written, so a refused section leaves the buffer as it was.
        if (sectionY < Byte.MIN_VALUE || sectionY > Byte.MAX_VALUE) {
            throw new IllegalArgumentException("Section y does not fit in a byte: " + sectionY);
        }
        buf.writeByte(9);
        // Masking keeps a negative y from reading as "no y byte": y -4 becomes 252, written as
        // 0xFC and read back by readByte as -4.
        ChunkSectionSerializerV8.writeLayers(buf, layers, sectionY & 0xFF);
    }

    @Override
    public BlockStorage[] deserialize(ByteBuf buf, CloudChunkBuilder builder, int sectionY) {
        ChunkSectionSerializerV8.readVersion(buf, 9);
        int count = buf.readUnsignedByte();
        // Read signed, to compare with the y taken from the record's key.
        int storedY = buf.readByte();
        if (storedY != sectionY) {
            throw new IllegalArgumentException("Sub-chunk y " + storedY + " is stored under section " + sectionY);
        }
        return ChunkSectionSerializerV8.readLayers(buf, count);
    }
}
