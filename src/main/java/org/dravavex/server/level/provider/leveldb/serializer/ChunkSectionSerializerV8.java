/*
 * Reads and writes sub-chunks in section format 8 and holds the layer helpers that format 9
 * shares: readVersion, writeLayers and readLayers.
 */
package org.dravavex.server.level.provider.leveldb.serializer;

import io.netty.buffer.ByteBuf;

import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.CloudChunkBuilder;

/**
 * Version 8: the version byte, the layer count and the layers. An empty secondary layer is left
 * out.
 */
final class ChunkSectionSerializerV8 implements ChunkSectionSerializer {

    static final ChunkSectionSerializerV8 INSTANCE = new ChunkSectionSerializerV8();
    /**
     * The most layers a sub-chunk may hold.
     */
    private static final int LAYERS = 2;

    private ChunkSectionSerializerV8() {
    }

    @Override
    public void serialize(ByteBuf buf, BlockStorage[] layers, int sectionY) {
        buf.writeByte(8);
        // -1 means no section y byte, which format 8 does not have.
        writeLayers(buf, layers, -1);
    }

    @Override
    public BlockStorage[] deserialize(ByteBuf buf, CloudChunkBuilder builder, int sectionY) {
        readVersion(buf, 8);
        return readLayers(buf, buf.readUnsignedByte());
    }

    static void readVersion(ByteBuf buf, int expected) {
        // readVersion consumes the version byte, so it must run first, even when the caller has
        // already peeked at it.
        int version = buf.readUnsignedByte();
        if (version != expected) {
            throw new IllegalArgumentException("Sub-chunk version " + version + " read as version " + expected);
        }
    }

    /**
     * Writes the layer count, then the section y unless it is negative here, then the layers.
     */
    static void writeLayers(ByteBuf buf, BlockStorage[] layers, int sectionYByte) {
        // Two layers are written only when the second holds blocks: layers of length 2 with an
        // empty second layer give a count of 1.
        int count = layers.length > 1 && !layers[1].isEmpty() ? 2 : 1;
        buf.writeByte(count);
        // Format 9 passes y & 0xFF, from 0 to 255, so only format 8's -1 skips the byte.
        if (sectionYByte >= 0) {
            buf.writeByte(sectionYByte);
        }
        for (int index = 0; index < count; index++) {
            layers[index].writeToStorage(buf);
        }
    }

    static BlockStorage[] readLayers(ByteBuf buf, int count) {
        if (count < 1 || count > LAYERS) {
            throw new IllegalArgumentException("Unsupported sub-chunk layer count " + count);
        }
        // Two layers are always returned; any layer the count leaves out stays empty.
        BlockStorage[] layers = {new BlockStorage(), new BlockStorage()};
        for (int index = 0; index < count; index++) {
            layers[index] = BlockStorage.readFromStorage(buf);
        }
        return layers;
    }
}
