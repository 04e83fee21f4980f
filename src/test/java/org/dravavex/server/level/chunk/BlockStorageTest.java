/*
 * Checks that a block storage's palette widens as more distinct states are stored, that the chosen
 * width is written in the top seven bits of the first byte, and that every block reads back the
 * same from both the storage and its serialized copy. For each palette size, all 4096 slots cycle
 * through that many states, the storage is written to a buffer and read back, and the buffer must
 * then be fully consumed.
 */
package org.dravavex.server.level.chunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.server.block.BlockStateCodec;
import org.junit.jupiter.api.Test;

class BlockStorageTest {

    @Test
    void thePaletteGrowsThroughEveryWidthAndEachWidthReadsBack() {
        // States that are stored as they are (a stair's shape, for one, is not stored).
        List<BlockState> states = BlockTypes.values().stream().flatMap(type -> type.getStates().stream())
                .filter(state -> BlockStateCodec.read(BlockStateCodec.write(state)) == state).limit(1024).toList();
        // Palette sizes at the top of the widths of 1, 2, 3, 4, 5, 6 and 8 bits, then one for 16 bits.
        int[] sizes = {2, 4, 8, 16, 32, 64, 256, 1024};
        int[] bits = {1, 2, 3, 4, 5, 6, 8, 16};
        // Filling with index % size uses exactly sizes[step] distinct states; for example, size 8
        // uses states 0 to 7 and is expected to need 3 bits.
        for (int step = 0; step < sizes.length; step++) {
            BlockStorage storage = new BlockStorage();
            for (int index = 0; index < 4096; index++) {
                storage.setBlock(index, states.get(index % sizes[step]));
            }
            ByteBuf buffer = Unpooled.buffer();
            storage.writeToStorage(buffer);
            // Shifting right by one drops the low bit of the header byte, leaving the palette
            // width.
            assertEquals(bits[step], buffer.getUnsignedByte(0) >> 1, "bits for " + sizes[step] + " states");
            BlockStorage read = BlockStorage.readFromStorage(buffer);
            for (int index = 0; index < 4096; index++) {
                assertSame(states.get(index % sizes[step]), storage.getBlock(index));
                assertSame(states.get(index % sizes[step]), read.getBlock(index));
            }
            // An empty buffer after reading shows the reader took exactly the bytes the writer
            // produced.
            assertEquals(0, buffer.readableBytes());
            buffer.release();
        }
    }
}
