/*
 * Round-trips a chunk section's block layers through the section serializers at several format
 * versions and checks which layers each version keeps. A shared fixture builds two layers, and a
 * helper writes them, checks the leading version byte, reads them back, and confirms the first
 * layer, including a spot left as air.
 */
package org.dravavex.server.level.provider.leveldb.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.CloudChunkSection;
import org.junit.jupiter.api.Test;

class ChunkSectionSerializersTest {

    /**
     * Both layers hold something at (1, 2, 3): stone in the first and water in the second, with
     * glowstone at the far corner of the first.
     */
    private static BlockStorage[] layers() {
        BlockStorage primary = new BlockStorage();
        primary.setBlock(CloudChunkSection.blockIndex(1, 2, 3), BlockStates.STONE);
        primary.setBlock(CloudChunkSection.blockIndex(15, 15, 15), BlockTypes.GLOWSTONE.getDefaultState());
        BlockStorage secondary = new BlockStorage();
        secondary.setBlock(CloudChunkSection.blockIndex(1, 2, 3), BlockStates.WATER);
        return new BlockStorage[]{primary, secondary};
    }

    /**
     * Writes and reads with the same sectionY and version, then requires the buffer to be emptied,
     * so reader and writer agree on length.
     */
    private static BlockStorage[] roundTrip(int version, int sectionY) {
        ByteBuf buffer = Unpooled.buffer();
        ChunkSectionSerializers.serialize(buffer, layers(), sectionY, version);
        // The version is the first byte written.
        assertEquals(version, buffer.getUnsignedByte(0));
        BlockStorage[] read = ChunkSectionSerializers.deserialize(buffer, null, sectionY, version);
        assertEquals(0, buffer.readableBytes());
        buffer.release();
        assertSame(BlockStates.STONE, read[0].getBlock(CloudChunkSection.blockIndex(1, 2, 3)));
        assertSame(BlockTypes.GLOWSTONE.getDefaultState(), read[0].getBlock(CloudChunkSection.blockIndex(15, 15, 15)));
        assertSame(BlockStates.AIR, read[0].getBlock(CloudChunkSection.blockIndex(0, 0, 0)));
        return read;
    }

    @Test
    void version1HoldsThePrimaryLayer() {
        // Version 1 keeps only the first layer, so the second comes back empty even though the
        // fixture filled it.
        assertTrue(roundTrip(1, 0)[1].isEmpty());
    }

    @Test
    void version8HoldsBothLayers() {
        assertSame(BlockStates.WATER, roundTrip(8, 0)[1].getBlock(CloudChunkSection.blockIndex(1, 2, 3)));
    }

    @Test
    void version9HoldsBothLayersAndItsSectionY() {
        assertSame(BlockStates.WATER, roundTrip(9, -4)[1].getBlock(CloudChunkSection.blockIndex(1, 2, 3)));

        ByteBuf buffer = Unpooled.buffer();
        ChunkSectionSerializers.serialize(buffer, layers(), -4, 9);
        // Version 9 stores its section Y, so data written for -4 but read as 3 is rejected.
        assertThrows(IllegalArgumentException.class, () -> ChunkSectionSerializers.deserialize(buffer, null, 3, 9));
        buffer.release();
    }
}
