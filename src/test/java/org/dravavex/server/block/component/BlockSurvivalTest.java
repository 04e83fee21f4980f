/*
 * Builds blocks that depend on a support, on water, on light or on a source block in a freshly
 * started RunningLevel and confirms they stand. It then takes the support or water away and lets
 * the level's neighbour updates, scheduled ticks and random ticks react. Writes happen inside
 * running.run or running.set, and conditions are polled with awaitOnServer up to a limit. Results
 * are read back through state, call and dropped, whose counts the asserts compare with the number
 * of blocks broken. Each test has its own level, started before it in a JUnit temporary directory
 * and closed after it.
 */
package org.dravavex.server.block.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.util.data.SeaGrassType;
import org.dravavex.math.vector.Vector3i;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 2: blocks that lose their support break and drop, coral dies out of water, ice melts and
 * bubble columns follow their source, through the neighbour updates and the scheduled and random
 * ticks of the running level.
 */
class BlockSurvivalTest {

    @TempDir
    Path directory;

    private RunningLevel running;

    @BeforeEach
    void start() throws IOException {
        running = RunningLevel.start(directory);
    }

    @AfterEach
    void stop() {
        // Runs after every test even when an assertion fails, closing that test's level.
        running.close();
    }

    @Test
    void blocksThatLoseTheirSupportBreakAndDrop() {
        Vector3i cane = Vector3i.from(1, 64, 1);
        Vector3i kelp = Vector3i.from(4, 64, 1);
        Vector3i fan = Vector3i.from(7, 65, 1);
        Vector3i stalagmite = Vector3i.from(10, 65, 1);
        Vector3i stalactite = Vector3i.from(13, 68, 1);
        Vector3i seagrass = Vector3i.from(1, 65, 4);
        running.run(() -> {
            // A two-tall cane on sand, with water in the cell east of the sand.
            running.level.setBlockState(cane.add(0, -1, 0), BlockTypes.SAND.getDefaultState());
            running.level.setBlockState(cane.add(1, -1, 0), BlockStates.WATER);
            running.level.setBlockState(cane, BlockTypes.REEDS.getDefaultState());
            running.level.setBlockState(cane.add(0, 1, 0), BlockTypes.REEDS.getDefaultState());
            // Three water cells, then kelp written into the lower two; the asserts later expect
            // that water to remain once the kelp breaks.
            for (int y = 0; y < 3; y++) {
                running.level.setBlockState(kelp.add(0, y, 0), BlockStates.WATER);
            }
            running.level.setBlockState(kelp, BlockTypes.KELP.getDefaultState());
            running.level.setBlockState(kelp.add(0, 1, 0), BlockTypes.KELP.getDefaultState());
            running.level.setBlockState(fan.add(0, -1, 0), BlockStates.STONE);
            // Water first, then the coral fan over it, so the fan stands in water on stone.
            running.level.setBlockState(fan, BlockStates.WATER);
            running.level.setBlockState(fan, BlockTypes.TUBE_CORAL_FAN.getDefaultState());
            // Each dripstone gets stone on its supported side: below the standing one and above
            // the hanging one.
            running.level.setBlockState(stalagmite.add(0, -1, 0), BlockStates.STONE);
            running.level.setBlockState(stalagmite, BlockTypes.POINTED_DRIPSTONE.getDefaultState());
            running.level.setBlockState(stalactite.add(0, 1, 0), BlockStates.STONE);
            running.level.setBlockState(stalactite, BlockTypes.POINTED_DRIPSTONE.getDefaultState().withTrait(BlockTraits.IS_HANGING, true));
            running.level.setBlockState(seagrass.add(0, -1, 0), BlockStates.STONE);
            running.level.setBlockState(seagrass, BlockStates.WATER);
            running.level.setBlockState(seagrass, BlockTypes.SEAGRASS.getDefaultState());
        });
        // Everything stands while it is held up.
        running.awaitTicks(5);
        assertSame(BlockTypes.REEDS, running.state(cane.add(0, 1, 0)).getType());
        assertSame(BlockTypes.TUBE_CORAL_FAN, running.state(fan).getType());
        assertSame(BlockTypes.SEAGRASS, running.state(seagrass).getType());

        running.run(() -> {
            // Every support is removed in the same call and nothing else is touched, so each break
            // the asserts see follows from a missing support.
            running.level.setBlockState(cane.add(0, -1, 0), BlockStates.AIR);
            running.level.setBlockState(kelp.add(0, -1, 0), BlockStates.AIR);
            running.level.setBlockState(fan.add(0, -1, 0), BlockStates.AIR);
            running.level.setBlockState(stalagmite.add(0, -1, 0), BlockStates.AIR);
            running.level.setBlockState(stalactite.add(0, 1, 0), BlockStates.AIR);
            running.level.setBlockState(seagrass.add(0, -1, 0), BlockStates.AIR);
        });
        // Waits on three signs that the breaks have run: the cane's top is air, the kelp's top is
        // water again and the stalactite has left its cell.
        running.awaitOnServer(() -> running.level.getBlockState(cane.add(0, 1, 0)) == BlockStates.AIR
                && running.level.getBlockState(kelp.add(0, 1, 0)) == BlockStates.WATER
                && running.level.getBlockState(stalactite) == BlockStates.AIR, 10);
        // The hanging dripstone falls, can't stand where it lands and drops as its item.
        running.awaitOnServer(() -> running.dropped(ItemTypes.POINTED_DRIPSTONE) == 2, 10);
        assertSame(BlockStates.AIR, running.state(cane));
        // Kelp, coral fan and seagrass each leave their water behind; the cane and stalagmite
        // leave air.
        assertSame(BlockStates.WATER, running.state(kelp));
        assertSame(BlockStates.WATER, running.state(fan));
        assertSame(BlockStates.AIR, running.state(stalagmite));
        assertSame(BlockStates.WATER, running.state(seagrass));
        // Two sugar cane and two kelp, one for each block of each two-tall column.
        assertEquals(2, running.dropped(ItemTypes.SUGAR_CANE));
        assertEquals(2, running.dropped(ItemTypes.KELP));
        assertEquals(1, running.dropped(ItemTypes.TUBE_CORAL_FAN));
        // Seagrass drops only for shears.
        assertEquals(0, running.dropped(ItemTypes.SEAGRASS));

        // Destroying one half of tall seagrass takes the other with it, leaving the water.
        Vector3i tall = Vector3i.from(4, 64, 4);
        running.run(() -> {
            // Both cells are filled with water before the seagrass halves are written over them,
            // so water is what each cell should hold once the plant is gone.
            running.level.setBlockState(tall, BlockStates.WATER);
            running.level.setBlockState(tall.add(0, 1, 0), BlockStates.WATER);
            running.level.setBlockState(tall, BlockTypes.SEAGRASS.getDefaultState().withTrait(BlockTraits.SEA_GRASS_TYPE, SeaGrassType.DOUBLE_BOTTOM));
            running.level.setBlockState(tall.add(0, 1, 0), BlockTypes.SEAGRASS.getDefaultState().withTrait(BlockTraits.SEA_GRASS_TYPE, SeaGrassType.DOUBLE_TOP));
            Block top = running.level.getBlock(tall.add(0, 1, 0));
            // Runs the top half's destroy handler directly rather than breaking the block; the
            // asserts then expect water in both cells.
            top.requireComponent(BlockComponents.ON_DESTROY).execute(top, null);
        });
        assertSame(BlockStates.WATER, running.state(tall));
        assertSame(BlockStates.WATER, running.state(tall.add(0, 1, 0)));
    }

    @Test
    void coralOutOfWaterDies() {
        Vector3i dry = Vector3i.from(2, 64, 2);
        Vector3i wet = Vector3i.from(6, 64, 2);
        Vector3i fan = Vector3i.from(10, 64, 2);
        running.run(() -> {
            // No water is placed next to this coral block.
            running.level.setBlockState(dry, BlockTypes.BRAIN_CORAL_BLOCK.getDefaultState());
            running.level.setBlockState(wet.add(1, 0, 0), BlockStates.WATER);
            // The second coral block gets water in the cell east of it and is expected to stay
            // alive.
            running.level.setBlockState(wet, BlockTypes.BRAIN_CORAL_BLOCK.getDefaultState());
            running.level.setBlockState(fan, BlockStates.WATER);
            running.level.setBlockState(fan, BlockTypes.FIRE_CORAL_FAN.getDefaultState());
        });
        running.awaitTicks(5);
        // After five ticks the dry block already has a scheduled update pending, while the fan in
        // water has none.
        assertTrue(running.call(() -> running.level.isUpdateScheduled(dry)));
        assertFalse(running.call(() -> running.level.isUpdateScheduled(fan)));

        // The fan loses the water it stood in.
        running.run(() -> running.level.setBlockState(fan, BlockLayer.SECONDARY, BlockStates.AIR));
        // The fan is expected to die only after its water layer is cleared, alongside the dry
        // block that was already waiting on its update.
        running.awaitOnServer(() -> running.level.getBlockState(dry).getType() == BlockTypes.DEAD_BRAIN_CORAL_BLOCK
                && running.level.getBlockState(fan).getType() == BlockTypes.DEAD_FIRE_CORAL_FAN, 15);
        assertSame(BlockTypes.BRAIN_CORAL_BLOCK, running.state(wet).getType());
    }

    @Test
    void iceMeltsInLightAndFrostedIceAgesAndCascades() {
        Vector3i lit = Vector3i.from(2, 64, 2);
        Vector3i dark = Vector3i.from(2, 64, 8);
        Vector3i frosted = Vector3i.from(10, 64, 2);
        running.run(() -> {
            // Noon, without rain.
            running.level.getClock().setTotalTicks(6000);
            running.level.setRaining(false);
            running.level.setBlockState(lit, BlockTypes.ICE.getDefaultState());
            // Glowstone beside the lit ice is its light; the dark ice gets no such block and is
            // expected to stay ice.
            running.level.setBlockState(lit.add(1, 0, 0), BlockTypes.GLOWSTONE.getDefaultState());
            running.level.setBlockState(dark, BlockTypes.ICE.getDefaultState());
            // A row of frosted ice in daylight: one block old enough to melt next, two new ones.
            running.level.setBlockState(frosted, BlockTypes.FROSTED_ICE.getDefaultState().withTrait(BlockTraits.AGE, 3));
            // These two start at the default age; the asserts below expect them to melt as the
            // aged block beside them goes.
            running.level.setBlockState(frosted.add(1, 0, 0), BlockTypes.FROSTED_ICE.getDefaultState());
            running.level.setBlockState(frosted.add(2, 0, 0), BlockTypes.FROSTED_ICE.getDefaultState());
        });
        // Raised after the setup so random ticks reach the ice within the wait limits.
        running.randomTickSpeed(4096);

        running.awaitOnServer(() -> running.level.getBlockState(lit) == BlockStates.WATER, 10);
        assertSame(BlockStates.WATER, running.state(lit));
        assertSame(BlockTypes.ICE, running.state(dark).getType());

        // The old block melts on its first update; its neighbour, left with one frosted ice
        // neighbour, melts with it, and the end of the row then has none.
        running.awaitOnServer(() -> running.level.getBlockState(frosted) == BlockStates.WATER, 15);
        assertSame(BlockStates.WATER, running.state(frosted.add(1, 0, 0)));
        assertSame(BlockStates.WATER, running.state(frosted.add(2, 0, 0)));

        // A lone block ages on its updates until it melts.
        Vector3i lone = Vector3i.from(14, 64, 2);
        running.set(lone, BlockTypes.FROSTED_ICE.getDefaultState().withTrait(BlockTraits.AGE, 2));
        // Also passes if the block is no longer frosted ice, in case it reached age 3 and melted
        // between two polls.
        running.awaitOnServer(() -> running.level.getBlockState(lone).getType() != BlockTypes.FROSTED_ICE
                || running.level.getBlockState(lone).ensureTrait(BlockTraits.AGE) == 3, 15);
        running.awaitOnServer(() -> running.level.getBlockState(lone) == BlockStates.WATER, 15);
    }

    @Test
    void aBubbleColumnFormsOverSoulSandAndMagmaAndClearsWhenItsSourceGoes() {
        Vector3i up = Vector3i.from(2, 64, 2);
        Vector3i down = Vector3i.from(6, 64, 2);
        running.run(() -> {
            // Four water cells above soul sand are written first and the soul sand after; at the
            // magma the order is reversed, so both orders of placement are exercised.
            for (int y = 0; y < 4; y++) {
                running.level.setBlockState(up.add(0, y, 0), BlockStates.WATER);
            }
            running.level.setBlockState(up.add(0, -1, 0), BlockTypes.SOUL_SAND.getDefaultState());
            running.level.setBlockState(down.add(0, -1, 0), BlockTypes.MAGMA.getDefaultState());
            for (int y = 0; y < 3; y++) {
                running.level.setBlockState(down.add(0, y, 0), BlockStates.WATER);
            }
        });

        running.awaitOnServer(() -> running.level.getBlockState(up.add(0, 3, 0)).getType() == BlockTypes.BUBBLE_COLUMN
                && running.level.getBlockState(down.add(0, 2, 0)).getType() == BlockTypes.BUBBLE_COLUMN, 10);
        // All four water cells above the soul sand become bubble column, none dragging down, while
        // the cell at plus four stays air.
        for (int y = 0; y < 4; y++) {
            BlockState cell = running.state(up.add(0, y, 0));
            assertSame(BlockTypes.BUBBLE_COLUMN, cell.getType());
            assertFalse(cell.ensureTrait(BlockTraits.HAS_DRAG_DOWN));
        }
        // Over magma the column drags down.
        assertTrue(running.state(down).ensureTrait(BlockTraits.HAS_DRAG_DOWN));
        assertSame(BlockStates.AIR, running.state(up.add(0, 4, 0)));

        // Replacing the soul sand with stone removes the column's source.
        running.set(up.add(0, -1, 0), BlockStates.STONE);
        // The wait is on the top cell, and the loop then checks that every cell of the column is
        // back to water.
        running.awaitOnServer(() -> running.level.getBlockState(up.add(0, 3, 0)) == BlockStates.WATER, 10);
        for (int y = 0; y < 4; y++) {
            assertSame(BlockStates.WATER, running.state(up.add(0, y, 0)));
        }
        // The magma column, whose source stayed, is unchanged.
        assertSame(BlockTypes.BUBBLE_COLUMN, running.state(down).getType());
    }
}
