package org.dravavex.server.level.provider.leveldb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The chunk records of a LevelDB level and their tag bytes. A record's key is the chunk x and z
 * as little-endian ints followed by the tag; a sub-chunk key adds the section y as one signed byte.
 */
public enum LevelDBKey {
    /**
     * The height map and the 3D biomes of every section.
     */
    DATA_3D(0x2B),
    /**
     * The chunk version, one byte; a chunk is stored when this record exists.
     */
    VERSION(0x2C),
    /**
     * One section's blocks; the key ends with the section y.
     */
    SUB_CHUNK_PREFIX(0x2F),
    BLOCK_ENTITIES(0x31),
    ENTITIES(0x32),
    PENDING_TICKS(0x33),
    /**
     * How far the chunk's generation got, as a little-endian int.
     */
    FINALIZED_STATE(0x36),
    /**
     * The chunk version as older versions of the game wrote it.
     */
    VERSION_OLD(0x76);

    private final byte tag;

    LevelDBKey(int tag) {
        // The cast keeps the low eight bits, and every tag here fits in them.
        this.tag = (byte) tag;
    }

    public byte[] getKey(int chunkX, int chunkZ) {
        // The key is 4 + 4 + 1 bytes; chunk (1, -1) with VERSION gives 01 00 00 00 FF FF FF FF 2C.
        return ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).putInt(chunkX).putInt(chunkZ).put(tag).array();
    }

    /**
     * The key with one more byte, such as the section y of a sub-chunk.
     */
    public byte[] getKey(int chunkX, int chunkZ, int extra) {
        // Only the low eight bits of the extra value are kept, so section y -4 is stored as 0xFC.
        return ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putInt(chunkX).putInt(chunkZ).put(tag).put((byte) extra).array();
    }
}
