/*
 * Places plants, eggs and dripstone into a freshly started RunningLevel and checks that the
 * level's own ticks grow or hatch them. Each test follows one order: blocks are written inside
 * running.run, then the random tick speed is raised or a pending scheduled update is cancelled and
 * added again sooner. Next, awaitOnServer polls a condition up to a limit, and the asserts read
 * the result through state, call or entities. Each test gets its own level, started in a JUnit
 * temporary directory before it and closed after it.
 */
package org.dravavex.server.block.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.util.data.CardinalDirection;
import org.dravavex.api.util.data.DripstoneThickness;
import org.dravavex.api.util.data.TurtleEggCount;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.entity.passive.EntityHappyGhast;
import org.dravavex.server.entity.passive.EntityTadpole;
import org.dravavex.server.entity.passive.EntityTurtle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 1: plants grow, eggs hatch and dripstone grows on the random and scheduled ticks of the
 * running level. The random tick speed is raised so that growth happens in seconds; where a
 * handler waits minutes for its scheduled tick, the test brings the tick forward.
 */
class BlockGrowthTest {

    /**
     * JUnit fills this with a new temporary directory before each test, and start hands it to
     * RunningLevel.start.
     */
    @TempDir
    Path directory;

    private RunningLevel running;

    @BeforeEach
    void start() throws IOException {
        running = RunningLevel.start(directory);
    }

    @AfterEach
    void stop() {
        // JUnit runs this after each test whether it passed or failed, so the level is closed even
        // when an assertion throws.
        running.close();
    }

    @Test
    void sugarCaneBesideWaterAndKelpInWaterGrowUpToTheirLimits() {
        Vector3i cane = Vector3i.from(2, 64, 2);
        Vector3i kelp = Vector3i.from(6, 64, 2);
        running.run(() -> {
            // The cane stands on sand, and the water goes in the cell east of that sand, level
            // with the sand rather than with the cane.
            running.level.setBlockState(cane.add(0, -1, 0), BlockTypes.SAND.getDefaultState());
            running.level.setBlockState(cane.add(1, -1, 0), BlockStates.WATER);
            running.level.setBlockState(cane, BlockTypes.REEDS.getDefaultState());
            // Eight water cells from the kelp's own cell upward: room for three new segments, plus
            // water at kelp plus four to show that growth stopped there.
            for (int y = 0; y < 8; y++) {
                running.level.setBlockState(kelp.add(0, y, 0), BlockStates.WATER);
            }
            // Starting at age 22 leaves three steps to the top age the asserts expect: segments at
            // plus one, two and three reach 23, 24 and 25.
            running.level.setBlockState(kelp, BlockTypes.KELP.getDefaultState().withTrait(BlockTraits.KELP_AGE, 22));
        });
        // Raised only after the blocks are in place, so that growth fits inside the wait limits
        // below.
        running.randomTickSpeed(4096);

        // Waits until both columns have reached their expected height: cane two above its base and
        // kelp three above.
        running.awaitOnServer(() -> running.level.getBlockState(cane.add(0, 2, 0)).getType() == BlockTypes.REEDS
                && running.level.getBlockState(kelp.add(0, 3, 0)).getType() == BlockTypes.KELP, 30);
        // Sixty further ticks give any growth past those heights time to happen before the asserts
        // check that it did not.
        running.awaitTicks(60);
        // Sugar cane stops at three blocks; kelp at its highest age, 25, three segments up.
        assertSame(BlockStates.AIR, running.state(cane.add(0, 3, 0)));
        assertSame(BlockStates.WATER, running.state(kelp.add(0, 4, 0)));
        assertEquals(25, running.state(kelp.add(0, 3, 0)).ensureTrait(BlockTraits.KELP_AGE));
        // The water stays in the kelp's cells.
        assertSame(BlockStates.WATER, running.call(() -> running.level.getBlock(kelp.add(0, 2, 0)).getSecondaryState()));
    }

    @Test
    void aMangrovePropaguleGrowsThroughItsStagesAndIntoATree() {
        Vector3i leaves = Vector3i.from(8, 70, 8);
        Vector3i hanging = leaves.add(0, -1, 0);
        Vector3i standing = Vector3i.from(0, 64, 0);
        running.run(() -> {
            running.level.setBlockState(leaves, BlockTypes.MANGROVE_LEAVES.getDefaultState());
            // The hanging propagule starts at stage 0 under leaves, so it has four stages to pass
            // through.
            running.level.setBlockState(hanging, BlockStates.MANGROVE_PROPAGULE.withTrait(BlockTraits.IS_HANGING, true)
                    .withTrait(BlockTraits.PROPAGULE_STAGE, 0));
            // The standing one starts at stage 4, the stage the hanging one is awaited to reach,
            // so only this one is expected to become a tree.
            running.level.setBlockState(standing, BlockStates.MANGROVE_PROPAGULE.withTrait(BlockTraits.PROPAGULE_STAGE, 4));
        });
        running.randomTickSpeed(4096);

        running.awaitOnServer(() -> running.level.getBlockState(hanging).ensureTrait(BlockTraits.PROPAGULE_STAGE) == 4
                && running.level.getBlockState(standing).getType() != BlockTypes.MANGROVE_PROPAGULE, 30);
        // The propagule's cell holds the roots of the tree, with its trunk and leaves above.
        assertSame(BlockTypes.MANGROVE_ROOTS, running.state(standing).getType());
        // Reads twelve cells from the roots upward in one call; the test does not fix the tree's
        // exact shape, so the asserts only ask for some log and some leaves, printing the column
        // if either is missing.
        List<BlockState> column = running.call(() -> {
            List<BlockState> states = new ArrayList<>();
            for (int y = 0; y < 12; y++) {
                states.add(running.level.getBlockState(standing.add(0, y, 0)));
            }
            return states;
        });
        assertTrue(column.stream().anyMatch(state -> state.getType() == BlockTypes.MANGROVE_LOG), column.toString());
        assertTrue(column.stream().anyMatch(state -> state.getType() == BlockTypes.MANGROVE_LEAVES), column.toString());
        // Reaching stage 4 did not turn the hanging propagule into a tree; it is still a propagule
        // under its leaves.
        assertSame(BlockTypes.MANGROVE_PROPAGULE, running.state(hanging).getType());
    }

    @Test
    void frogspawnTurtleEggsAndADriedGhastHatch() {
        Vector3i frogspawn = Vector3i.from(2, 64, 2);
        Vector3i eggs = Vector3i.from(6, 64, 2);
        Vector3i eggsOnGrass = Vector3i.from(8, 64, 2);
        Vector3i ghast = Vector3i.from(10, 64, 2);
        running.run(() -> {
            running.level.setBlockState(frogspawn.add(0, -1, 0), BlockStates.WATER);
            running.level.setBlockState(frogspawn, BlockTypes.FROG_SPAWN.getDefaultState());
            running.level.setBlockState(eggs.add(0, -1, 0), BlockTypes.SAND.getDefaultState());
            // Two eggs in one block on sand; the assert near the end expects one turtle for each.
            running.level.setBlockState(eggs, BlockTypes.TURTLE_EGG.getDefaultState().withTrait(BlockTraits.TURTLE_EGG_COUNT, TurtleEggCount.TWO_EGG));
            // This clutch gets nothing placed under it, and the test expects it to keep its
            // default state throughout.
            running.level.setBlockState(eggsOnGrass, BlockTypes.TURTLE_EGG.getDefaultState());
            // Water goes in first so that the cell still holds water under the dried ghast, and
            // water is what the asserts expect once the ghastling hatches.
            running.level.setBlockState(ghast, BlockStates.WATER);
            running.level.setBlockState(ghast, BlockTypes.DRIED_GHAST.getDefaultState().withTrait(BlockTraits.CARDINAL_DIRECTION, CardinalDirection.EAST));
            // Dawn, held there.
            running.level.getGameRules().set(GameRules.DO_DAYLIGHT_CYCLE, false);
            running.level.getClock().setTotalTicks(21100);
        });

        // The frogspawn waits 3 to 10 minutes for its hatching tick; it is brought forward.
        assertTrue(running.call(() -> running.level.isUpdateScheduled(frogspawn)));
        running.run(() -> {
            // The pending update is cancelled first and a near one scheduled, so hatching does not
            // wait out the full delay.
            running.level.cancelScheduledUpdate(frogspawn);
            running.level.scheduleUpdate(frogspawn, 2);
        });
        running.awaitOnServer(() -> running.level.getBlockState(frogspawn) == BlockStates.AIR, 10);
        int tadpoles = running.entities(EntityTadpole.class).size();
        // Any tadpole count from two to five is accepted rather than one exact number.
        assertTrue(tadpoles >= 2 && tadpoles <= 5, "tadpoles: " + tadpoles);

        running.randomTickSpeed(4096);
        // A random tick in water arms the ghast's 5000-tick rehydration update; each is brought
        // forward, and the fourth hatches the ghastling.
        for (int step = 1; step <= 4; step++) {
            // Each step waits for a random tick to schedule the rehydration update, then replaces
            // it with a near one.
            running.awaitOnServer(() -> running.level.isUpdateScheduled(ghast), 10);
            running.run(() -> {
                running.level.cancelScheduledUpdate(ghast);
                running.level.scheduleUpdate(ghast, 1);
            });
            // Copied to a local that does not change, because the lambda below may only capture
            // effectively final variables and step changes on each pass.
            int hydration = step;
            // While the block is still a dried ghast, its rehydration level must equal the step,
            // for example 2 after the second pass; once the block is gone, that counts only on
            // step 4.
            running.awaitOnServer(() -> running.level.getBlockState(ghast).getType() == BlockTypes.DRIED_GHAST
                    ? running.level.getBlockState(ghast).ensureTrait(BlockTraits.REHYDRATION_LEVEL) == hydration
                    : hydration == 4, 10);
        }
        assertSame(BlockStates.WATER, running.state(ghast));
        List<EntityHappyGhast> ghastlings = running.entities(EntityHappyGhast.class);
        assertEquals(1, ghastlings.size());
        // It faces the way the block faced: east, a yaw of 270.
        assertEquals(270f, ghastlings.getFirst().getYaw());

        // At dawn, eggs on sand crack twice and then hatch, one turtle each.
        running.awaitOnServer(() -> running.level.getBlockState(eggs) == BlockStates.AIR, 20);
        assertEquals(2, running.entities(EntityTurtle.class).size());
        assertSame(BlockTypes.TURTLE_EGG.getDefaultState(), running.state(eggsOnGrass));
    }

    @Test
    void pointedDripstoneGrowsUnderADrippingSource() {
        Vector3i tip = Vector3i.from(4, 70, 4);
        running.run(() -> {
            running.level.setBlockState(tip.add(0, 2, 0), BlockStates.WATER);
            running.level.setBlockState(tip.add(0, 1, 0), BlockTypes.DRIPSTONE_BLOCK.getDefaultState());
            running.level.setBlockState(tip, BlockTypes.POINTED_DRIPSTONE.getDefaultState().withTrait(BlockTraits.IS_HANGING, true)
                    .withTrait(BlockTraits.DRIPSTONE_THICKNESS, DripstoneThickness.TIP));
        });
        // Growth comes on about one random tick in 88: four ticks a block each game tick.
        running.randomTickSpeed(4 * 4096);

        // Growth lengthens the stalactite or raises a stalagmite on the ground below it.
        running.awaitOnServer(() -> running.level.getBlockState(tip.add(0, -1, 0)).getType() == BlockTypes.POINTED_DRIPSTONE
                || running.level.getBlockState(Vector3i.from(4, 64, 4)).getType() == BlockTypes.POINTED_DRIPSTONE, 40);
        BlockState below = running.state(tip.add(0, -1, 0));
        // Either outcome of growth is accepted: if the stalactite lengthened, the new cell is the
        // tip and the old tip has become a frustum.
        if (below.getType() == BlockTypes.POINTED_DRIPSTONE) {
            assertEquals(DripstoneThickness.TIP, below.ensureTrait(BlockTraits.DRIPSTONE_THICKNESS));
            assertEquals(DripstoneThickness.FRUSTUM, running.state(tip).ensureTrait(BlockTraits.DRIPSTONE_THICKNESS));
        } else {
            // Otherwise a standing, not hanging, dripstone has risen at ground level, height 64
            // under the tip.
            assertEquals(false, running.state(Vector3i.from(4, 64, 4)).ensureTrait(BlockTraits.IS_HANGING));
        }
    }
}
