/*
 * Runs a level through RunningLevel, started fresh before each test and closed after, and drives
 * block handlers directly or through placement, reading states back on the server thread. The
 * dripleaf test wraps the leaf's state-changed handler to record x, game tick and tilt, then waits
 * up to a limit for the expected records. The redstone test places wire one item at a time as a
 * player. The turtle egg test reseeds the level's random and replays the same rolls with a second
 * Random to predict how many eggs break. The frosted ice test sets blocks and reads the outcome
 * within one server-thread call.
 */
package org.dravavex.server.block.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.DripleafTilt;
import org.dravavex.api.util.data.RedstoneSide;
import org.dravavex.api.util.data.TurtleEggCount;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.entity.misc.EntityItem;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the handler sets with real branches: dripleaf tilt timing, redstone strength
 * falloff, the odds of trampling turtle eggs and the frosted ice cascade.
 */
class BlockBehaviourRulesTest {

    @TempDir
    Path directory;

    /**
     * Set by start and closed by stop, so each test gets its own folder and level.
     */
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
    void aDripleafTiltsStepByStepUnderAnEntityAndAtOnceWhenHit() {
        List<long[]> tilts = new CopyOnWriteArrayList<>();
        // Each tilt written to a leaf is noted with its game tick, then handled as usual.
        running.server.getBlockRegistry().register(BlockTypes.BIG_DRIPLEAF, BlockComponents.ON_STATE_CHANGED, block -> {
            // Each record is x, game tick and tilt ordinal; x tells the two leaves apart, and tilt
            // turns the ordinal back into the enum.
            tilts.add(new long[]{block.getX(), running.level.getGameTime(), block.getState().ensureTrait(BlockTraits.DRIPLEAF_TILT).ordinal()});
            BigDripleafBlockHandlers.ON_STATE_CHANGED.execute(block);
        });
        Vector3i stoodOn = Vector3i.from(2, 64, 2);
        Vector3i hit = Vector3i.from(6, 64, 2);
        running.run(() -> {
            running.level.setBlockState(stoodOn, BlockTypes.BIG_DRIPLEAF.getDefaultState().withTrait(BlockTraits.DRIPLEAF_HEAD, true));
            running.level.setBlockState(hit, BlockTypes.BIG_DRIPLEAF.getDefaultState().withTrait(BlockTraits.DRIPLEAF_HEAD, true));
            // Drops the records made by placing the leaves, so only the tilts caused below are
            // counted.
            tilts.clear();
            // An item spawned just above the leaf at 2 64 2 is the entity that stands on it.
            EntityItem item = (EntityItem) CloudEntityRegistry.get().newEntity(EntityTypes.ITEM,
                    Location.from(2.5f, 65.2f, 2.5f, 0, 0, running.level));
            item.setItem(ItemStack.from(ItemTypes.STONE));
            item.spawn();
            // The pearl is never spawned; it only serves as the projectile handed to the hit
            // handler.
            Entity pearl = CloudEntityRegistry.get().newEntity(EntityTypes.ENDER_PEARL, Location.from(6.5f, 66, 2.5f, 0, 0, running.level));
            Block leaf = running.level.getBlock(hit);
            leaf.requireComponent(BlockComponents.ON_PROJECTILE_HIT).execute(leaf, pearl);
        });
        // Waits until the stood-on leaf has four records and the hit leaf two; 15 is the limit
        // passed to awaitOnServer.
        running.awaitOnServer(() -> tilts.stream().filter(tilt -> tilt[0] == 2).count() == 4
                && tilts.stream().filter(tilt -> tilt[0] == 6).count() == 2, 15);

        // Stood on: unstable, partial tilt 10 ticks later, full tilt 10 after that, and back 100
        // ticks after full tilt.
        long[][] stood = tilts.stream().filter(tilt -> tilt[0] == 2).toArray(long[][]::new);
        assertEquals(List.of(DripleafTilt.UNSTABLE, DripleafTilt.PARTIAL_TILT, DripleafTilt.FULL_TILT, DripleafTilt.NONE),
                List.of(tilt(stood[0]), tilt(stood[1]), tilt(stood[2]), tilt(stood[3])));
        assertEquals(10, stood[1][1] - stood[0][1]);
        assertEquals(10, stood[2][1] - stood[1][1]);
        assertEquals(100, stood[3][1] - stood[2][1]);
        // Hit by a projectile: full tilt at once, back after 100 ticks.
        long[][] struck = tilts.stream().filter(tilt -> tilt[0] == 6).toArray(long[][]::new);
        assertEquals(List.of(DripleafTilt.FULL_TILT, DripleafTilt.NONE), List.of(tilt(struck[0]), tilt(struck[1])));
        assertEquals(100, struck[1][1] - struck[0][1]);
    }

    @Test
    void redstoneWireLosesOneStrengthPerBlockAndClimbsOntoABlock() {
        // Two separate runs: sixteen wires east of the block at z 4, and three wires at z 8
        // leading to the stone.
        Vector3i line = Vector3i.from(0, 64, 4);
        Vector3i climb = Vector3i.from(0, 64, 8);
        Vector3i step = climb.add(4, 0, 0);
        running.run(() -> {
            running.level.setBlockState(line, BlockTypes.REDSTONE_BLOCK.getDefaultState());
            running.level.setBlockState(climb, BlockTypes.REDSTONE_BLOCK.getDefaultState());
            running.level.setBlockState(step, BlockStates.STONE);
        });
        // Placing needs a player; it stands at z 12, clear of both runs.
        CloudPlayer player = running.player(Vector3i.from(0, 64, 12));
        for (int x = 1; x <= 16; x++) {
            place(line.add(x, 0, 0), player);
        }
        for (int x = 1; x <= 3; x++) {
            place(climb.add(x, 0, 0), player);
        }
        // This wire goes on top of the stone, one block above the others.
        place(step.add(0, 1, 0), player);

        // Fifteen beside the source, then one less each block, down to nothing on the sixteenth.
        for (int x = 1; x <= 16; x++) {
            // Worked: x 1 gets 15, x 15 gets 1, x 16 gets 0.
            assertEquals(16 - x, running.state(line.add(x, 0, 0)).ensureTrait(BlockTraits.REDSTONE_SIGNAL), "x " + x);
        }
        // The wire beside the stone climbs it, and the wire on top takes one less.
        assertSame(RedstoneSide.UP, running.state(climb.add(3, 0, 0)).ensureTrait(BlockTraits.REDSTONE_EAST));
        // The three wires carry 15, 14 and 13, so the third has 13 and the one on the stone 12.
        assertEquals(13, running.state(climb.add(3, 0, 0)).ensureTrait(BlockTraits.REDSTONE_SIGNAL));
        assertEquals(12, running.state(step.add(0, 1, 0)).ensureTrait(BlockTraits.REDSTONE_SIGNAL));
    }

    @Test
    void turtleEggsAreTrampledOneTimeInAHundredWalkingAndOneInThreeLanding() {
        long seed = 1234;
        Vector3i nest = Vector3i.from(3, 64, 3);
        running.set(nest.add(0, -1, 0), BlockTypes.SAND.getDefaultState());
        // Random ticks are set to zero, leaving the level's random for the trampling rolls alone.
        running.randomTickSpeed(0);
        int[] counts = running.call(() -> {
            // Neither entity is spawned; both only serve as the one stepping or landing.
            Entity mob = CloudEntityRegistry.get().newEntity(EntityTypes.TADPOLE, Location.from(3.5f, 64, 3.5f, 0, 0, running.level));
            Entity turtle = CloudEntityRegistry.get().newEntity(EntityTypes.TURTLE, Location.from(3.5f, 64, 3.5f, 0, 0, running.level));
            running.level.setBlockState(nest, BlockTypes.TURTLE_EGG.getDefaultState().withTrait(BlockTraits.TURTLE_EGG_COUNT, TurtleEggCount.FOUR_EGG));
            // The level's random is reseeded; the same seed tells which rolls must trample.
            ((Random) running.level.getRandom()).setSeed(seed);
            Random rolls = new Random(seed);
            int expectedWalking = 4;
            for (int step = 0; step < 300; step++) {
                // Each step predicts a single roll, so the test requires that only the mob's step
                // draws from the level's random, a 0 in a hundred breaking an egg, and the
                // turtle's step draws nothing.
                stepOn(nest, turtle);
                stepOn(nest, mob);
                // Once the predicted count reaches zero no more rolls are drawn, matching stepOn,
                // which does nothing once the egg block is gone.
                if (expectedWalking > 0 && rolls.nextInt(100) == 0) {
                    expectedWalking--;
                }
            }
            int walking = eggs(nest);

            running.level.setBlockState(nest, BlockTypes.TURTLE_EGG.getDefaultState().withTrait(BlockTraits.TURTLE_EGG_COUNT, TurtleEggCount.FOUR_EGG));
            ((Random) running.level.getRandom()).setSeed(seed);
            rolls.setSeed(seed);
            int expectedLanding = 4;
            int landings = 0;
            while (eggs(nest) > 0) {
                Block block = running.level.getBlock(nest);
                block.requireComponent(BlockComponents.ON_FALL_ON).execute(block, turtle, 1);
                block.requireComponent(BlockComponents.ON_FALL_ON).execute(block, mob, 1);
                landings++;
                // Only the mob's landing is predicted to roll: a 0 in three breaks one egg.
                if (rolls.nextInt(3) == 0) {
                    expectedLanding--;
                }
                // Checked after every landing; the first mismatch returns -1 with the landing
                // number, which the assertion below turns into its message.
                if (eggs(nest) != expectedLanding) {
                    return new int[]{-1, landings};
                }
            }
            // Eggs left after walking, the predicted count, then landings taken.
            return new int[]{walking, expectedWalking, landings};
        });
        assertTrue(counts[0] >= 0, "landing " + counts[1] + " broke a different number of eggs than the seeded rolls");
        assertEquals(counts[1], counts[0]);
        // Walking three hundred times breaks a few eggs at most; landing breaks all four within
        // a few landings.
        assertTrue(counts[0] >= 1 && counts[0] < 4, "eggs left after walking: " + counts[0]);
        // At least four landings, since each breaks at most one egg.
        assertTrue(counts[2] >= 4 && counts[2] < 40, "landings: " + counts[2]);
    }

    @Test
    void frostedIceMeltsAwayWhereItKeepsFewerThanTwoFrostedNeighbours() {
        // A 2 by 2 square with a row of three running east from it.
        List<Vector3i> square = List.of(Vector3i.from(0, 64, 0), Vector3i.from(1, 64, 0), Vector3i.from(0, 64, 1), Vector3i.from(1, 64, 1));
        List<Vector3i> row = List.of(Vector3i.from(2, 64, 0), Vector3i.from(3, 64, 0), Vector3i.from(4, 64, 0));
        List<Object> after = running.call(() -> {
            square.forEach(position -> running.level.setBlockState(position, BlockTypes.FROSTED_ICE.getDefaultState()));
            row.forEach(position -> running.level.setBlockState(position, BlockTypes.FROSTED_ICE.getDefaultState()));
            // Turning the end of the row to air starts the melt: 3 64 0 is left with one frosted
            // neighbour and melts, then 2 64 0 keeps only the square's corner and melts, while
            // that corner keeps two.
            running.level.setBlockState(row.getLast(), BlockStates.AIR);
            return List.of(square.stream().map(running.level::getBlockState).toList(),
                    row.stream().map(running.level::getBlockState).toList());
        });
        assertEquals(List.of(BlockTypes.FROSTED_ICE.getDefaultState(), BlockTypes.FROSTED_ICE.getDefaultState(),
                BlockTypes.FROSTED_ICE.getDefaultState(), BlockTypes.FROSTED_ICE.getDefaultState()), after.get(0));
        // The row melts back to the square, whose corner keeps two frosted neighbours.
        assertEquals(List.of(BlockStates.WATER, BlockStates.WATER, BlockStates.AIR), after.get(1));
    }

    private static DripleafTilt tilt(long[] noted) {
        return DripleafTilt.values()[(int) noted[2]];
    }

    private void stepOn(Vector3i position, Entity entity) {
        Block block = running.level.getBlock(position);
        if (block.getState().getType() == BlockTypes.TURTLE_EGG) {
            block.requireComponent(BlockComponents.ON_STEP_ON).execute(block, entity);
        }
    }

    private int eggs(Vector3i position) {
        var state = running.level.getBlockState(position);
        // The trait's ordinal plus one is taken as the number of eggs; any other block counts as
        // none.
        return state.getType() == BlockTypes.TURTLE_EGG ? state.ensureTrait(BlockTraits.TURTLE_EGG_COUNT).ordinal() + 1 : 0;
    }

    private void place(Vector3i position, CloudPlayer player) {
        ItemStack left = running.call(() -> {
            Block target = running.level.getBlock(position);
            return running.level.tryPlaceBlock(target, target, Direction.UP, Vector3f.ZERO, ItemStack.from(ItemTypes.REDSTONE), player, false);
        });
        // A non-null returned stack is taken as the wire having been placed at that position.
        assertNotNull(left, "placed at " + position);
    }
}
