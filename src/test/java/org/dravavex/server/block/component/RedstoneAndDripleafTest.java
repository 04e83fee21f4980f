/*
 * Places a redstone block and a big dripleaf head in a freshly started RunningLevel, then lays
 * wire between them through the level's block placement on behalf of a player. It checks the
 * shape, strength and reach of the signal, removes a branch and then the source, and watches the
 * wire and the leaf react. An item dropped onto the leaf tests tilting with and without power. The
 * helpers make their level calls inside running.call, the same way the test body does.
 */
package org.dravavex.server.block.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.DripleafTilt;
import org.dravavex.api.util.data.RedstoneSide;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.RedstoneSignals;
import org.dravavex.server.entity.misc.EntityItem;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 3: redstone wire shapes itself and carries power from its neighbours in the running level,
 * and a big dripleaf tilts under what stands on it, unless powered, and resets.
 */
class RedstoneAndDripleafTest {

    @TempDir
    Path directory;

    private RunningLevel running;

    @BeforeEach
    void start() throws IOException {
        running = RunningLevel.start(directory);
    }

    @AfterEach
    void stop() {
        running.close();
    }

    @Test
    void redstoneWireTakesItsShapeAndStrengthFromItsNeighboursAndPowersWhatItPointsInto() {
        Vector3i source = Vector3i.from(1, 64, 3);
        Vector3i leaf = Vector3i.from(6, 64, 3);
        Vector3i branch = Vector3i.from(3, 64, 4);
        running.run(() -> {
            running.level.setBlockState(source, BlockTypes.REDSTONE_BLOCK.getDefaultState());
            running.level.setBlockState(leaf, BlockTypes.BIG_DRIPLEAF.getDefaultState().withTrait(BlockTraits.DRIPLEAF_HEAD, true));
        });
        // The player is handed to each placement as the one placing; its spot, a few blocks south,
        // is clear of the wire.
        CloudPlayer player = running.player(Vector3i.from(3, 64, 8));
        for (int x = 2; x <= 5; x++) {
            // Wire is laid west to east, starting next to the redstone block at x 1 and ending
            // beside the leaf at x 6.
            placeWire(Vector3i.from(x, 64, 3), player);
        }
        // The branch sits one block south of the wire at x 3.
        placeWire(branch, player);

        // Strength drops by one per wire step from the block's 15: x 2 reads 15, x 3 reads 14, and
        // so on to x 5 at 12.
        int[] signals = {15, 14, 13, 12};
        for (int x = 2; x <= 5; x++) {
            BlockState wire = running.state(Vector3i.from(x, 64, 3));
            assertEquals(signals[x - 2], wire.ensureTrait(BlockTraits.REDSTONE_SIGNAL), "x " + x);
            // Each wire in the line connects west and east, and none turns north.
            assertSame(RedstoneSide.SIDE, wire.ensureTrait(BlockTraits.REDSTONE_WEST));
            assertSame(RedstoneSide.SIDE, wire.ensureTrait(BlockTraits.REDSTONE_EAST));
            assertSame(RedstoneSide.NONE, wire.ensureTrait(BlockTraits.REDSTONE_NORTH));
        }
        // The wire at x 3 turns a south side toward the branch.
        assertSame(RedstoneSide.SIDE, running.state(branch.add(0, 0, -1)).ensureTrait(BlockTraits.REDSTONE_SOUTH));
        // The branch is one step from the wire at x 3, so 14 less one gives 13.
        assertEquals(13, running.state(branch).ensureTrait(BlockTraits.REDSTONE_SIGNAL));
        // The end of the line points into the dripleaf and powers it.
        assertTrue(running.call(() -> RedstoneSignals.hasNeighborSignal(running.level.getBlock(leaf))));

        // Breaking the branch drops it and takes its side back from the line.
        running.run(() -> running.level.breakBlock(branch));
        // Read right after the break with no wait: the side is already gone when the run returns.
        assertSame(RedstoneSide.NONE, running.state(branch.add(0, 0, -1)).ensureTrait(BlockTraits.REDSTONE_SOUTH));
        running.awaitOnServer(() -> running.dropped(ItemTypes.REDSTONE) == 1, 5);

        // A powered leaf doesn't tilt under an item on it; once the power goes, it does.
        dropOnto(leaf);
        // Twenty ticks give the item time to land while the leaf is still powered.
        running.awaitTicks(20);
        assertSame(DripleafTilt.NONE, running.state(leaf).ensureTrait(BlockTraits.DRIPLEAF_TILT));
        running.set(source, BlockStates.AIR);
        // Checked straight after set with no wait, every wire in the line reads 0.
        for (int x = 2; x <= 5; x++) {
            assertEquals(0, running.state(Vector3i.from(x, 64, 3)).ensureTrait(BlockTraits.REDSTONE_SIGNAL));
        }
        assertFalse(running.call(() -> RedstoneSignals.hasNeighborSignal(running.level.getBlock(leaf))));
        running.awaitOnServer(() -> running.level.getBlockState(leaf).ensureTrait(BlockTraits.DRIPLEAF_TILT) != DripleafTilt.NONE, 5);
    }

    private void placeWire(Vector3i position, CloudPlayer player) {
        ItemStack left = running.call(() -> {
            Block target = running.level.getBlock(position);
            // The wire cell is given as both the clicked block and the one to place into, with the
            // player as placer.
            return running.level.tryPlaceBlock(target, target, Direction.UP, Vector3f.ZERO, ItemStack.from(ItemTypes.REDSTONE), player, false);
        });
        // The test fails here, naming the cell, if tryPlaceBlock returns null.
        assertNotNull(left, "placed at " + position);
    }

    /**
     * An item entity let fall onto the middle of the block from just above it.
     */
    private EntityItem dropOnto(Vector3i block) {
        return running.call(() -> {
            // The 0.5 offsets centre the item over the block, and the 1.2 starts it above the
            // block's cell so it falls onto the leaf.
            EntityItem item = (EntityItem) CloudEntityRegistry.get().newEntity(EntityTypes.ITEM,
                    Location.from(block.getX() + 0.5f, block.getY() + 1.2f, block.getZ() + 0.5f, 0, 0, running.level));
            item.setItem(ItemStack.from(ItemTypes.STONE));
            item.spawn();
            return item;
        });
    }
}
