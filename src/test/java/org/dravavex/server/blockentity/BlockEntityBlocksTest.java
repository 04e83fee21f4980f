/*
 * Checks the cauldron, conduit and item frame against a real server that is started in a temporary
 * folder before each test and shut down after it. Each test edits the level through onServer,
 * which runs the work on the server thread between ticks and rethrows any failure in the test
 * thread. The test then polls with await until the server's own tick loop has made the expected
 * change. The server and level fields are shared by every helper, and the save test replaces both
 * when it starts a second server on the same folder.
 */
package org.dravavex.server.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.blockentity.Cauldron;
import org.dravavex.api.blockentity.Conduit;
import org.dravavex.api.blockentity.ItemFrame;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.player.GameMode;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.Bucket;
import org.dravavex.api.util.data.DripstoneThickness;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.TestServers;
import org.dravavex.server.block.component.CauldronBlockHandlers;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.entity.EntityLiving;
import org.dravavex.server.entity.hostile.EntityHostile;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cauldron, conduit and item frame with their block entities, in a running level ticked by
 * the server's own tick loop. The flat ground's top is the grass at y 63.
 */
class BlockEntityBlocksTest {

    /**
     * Thirty seconds, the limit for each await before it fails with "Timed out".
     */
    private static final long TIMEOUT_NANOS = 30_000_000_000L;

    /**
     * startServer builds the server's file layout in this folder, so the second server in the save
     * test starts from the folder the first one used.
     */
    @TempDir
    Path directory;

    /**
     * Reassigned by the save test, so helpers and the after-each shutdown always act on the server
     * that is running at the time.
     */
    private CloudServer server;
    private CloudLevel level;

    @BeforeEach
    void start() {
        server = startServer();
        level = server.getDefaultLevel();
    }

    @AfterEach
    void stop() {
        // In the save test this shuts down the second server, because the field was reassigned
        // after the first server was shut down.
        server.shutdown();
    }

    @Test
    void aCauldronUnderADrippingStalactiteFillsWithWater() {
        // At y 64 the cauldron stands on the grass; from it upward come three air blocks, then the
        // tip at y 68, a dripstone block at y 69 and water at y 70.
        Vector3i cauldron = Vector3i.from(5, 64, 5);
        onServer(() -> {
            level.setBlockState(cauldron.add(0, 6, 0), BlockTypes.WATER.getDefaultState());
            level.setBlockState(cauldron.add(0, 5, 0), BlockTypes.DRIPSTONE_BLOCK.getDefaultState());
            level.setBlockState(cauldron.add(0, 4, 0), BlockTypes.POINTED_DRIPSTONE.getDefaultState()
                    .withTrait(BlockTraits.IS_HANGING, true).withTrait(BlockTraits.DRIPSTONE_THICKNESS, DripstoneThickness.TIP));
            level.setBlockState(cauldron, CauldronBlockHandlers.state(Bucket.WATER, 0));
            // A high random tick speed makes the dripstone take a random tick, and so drip, well
            // within the await limit.
            level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 2048);
        });

        await(() -> onServer(() -> level.getBlockState(cauldron).ensureTrait(BlockTraits.FILL_LEVEL)) > 0);
        // One drip is expected to raise the fill level from 0 straight to 2, with no second drip
        // before this check.
        assertSame(CauldronBlockHandlers.state(Bucket.WATER, 2), onServer(() -> level.getBlockState(cauldron)));
    }

    @Test
    void cauldronsOpenToTheRainFillWithWaterAndCoveredOnesDoNot() {
        // Every column of chunk 1, 0 gets a cauldron; the columns with an even x are roofed over.
        List<Vector3i> open = new ArrayList<>();
        // The lists are filled on the server thread and read later by the test thread; onServer
        // returns only after the task has run.
        List<Vector3i> covered = new ArrayList<>();
        onServer(() -> {
            // x from 16 to 31 and z from 0 to 15 cover chunk 1, 0, which gives 256 cauldrons: 128
            // open ones on odd x and 128 covered ones on even x.
            for (int x = 16; x < 32; x++) {
                for (int z = 0; z < 16; z++) {
                    Vector3i position = Vector3i.from(x, 64, z);
                    level.setBlockState(position, CauldronBlockHandlers.state(Bucket.WATER, 0));
                    if (x % 2 == 0) {
                        // The stone directly above the cauldron keeps the rain off it.
                        level.setBlockState(position.add(0, 1, 0), BlockTypes.STONE.getDefaultState());
                        covered.add(position);
                    } else {
                        open.add(position);
                    }
                }
            }
            level.setRaining(true);
        });

        // Waiting for three open cauldrons, rather than one, shows the rain reaches more than a
        // single column before the checks run.
        await(() -> onServer(() -> open.stream().filter(position -> fill(position) > 0).count()) >= 3);
        onServer(() -> {
            for (Vector3i position : open) {
                BlockState state = level.getBlockState(position);
                assertSame(Bucket.WATER, state.ensureTrait(BlockTraits.CAULDRON_TYPE));
                // Rain is expected to add water only in steps of two, so every fill level stays
                // even.
                assertEquals(0, fill(position) % 2);
            }
            assertTrue(covered.stream().allMatch(position -> fill(position) == 0));
        });
    }

    @Test
    void theConduitActivatesOnItsFrameGivesConduitPowerToAPlayerInWaterAndHuntsWithTheFullFrame() {
        Vector3i conduit = Vector3i.from(4, 70, 4);
        CloudPlayer player = onServer(() -> {
            // The player stands in this water block, and the conduit at (4, 70, 4) is about seven
            // blocks away from it.
            level.setBlockState(Vector3i.from(6, 64, 6), BlockTypes.WATER.getDefaultState());
            // The packet sink drops everything, because no client is attached to this player.
            CloudPlayer spawned = new CloudPlayer(server, packet -> {
            }, UUID.randomUUID(), "Alex", Location.from(6.5f, 64, 6.5f, 0, 0, level));
            spawned.spawn();
            // Sixteen frame blocks activate the conduit without making it hunt; the later asserts
            // check a range of 32.
            buildFrame(conduit, 16);
            level.setBlockState(conduit, BlockTypes.CONDUIT.getDefaultState());
            return spawned;
        });
        await(() -> onServer(() -> player.hasPotionEffect(EffectTypes.CONDUIT_POWER)));
        // assertInstanceOf returns the block entity already cast, so it can be queried on later
        // calls.
        Conduit entity = onServer(() -> assertInstanceOf(Conduit.class, level.getBlockEntity(conduit)));
        assertTrue(onServer(entity::isActive));
        assertFalse(onServer(entity::isHunting));
        assertEquals(32, onServer(entity::getRange));

        // The full frame hunts: a zombie in water within 8 blocks is hit at the next rescan.
        EntityHostile zombie = onServer(() -> {
            EntityHostile spawned = (EntityHostile) CloudEntityRegistry.get().newEntity(EntityTypes.ZOMBIE,
                    Location.from(6.5f, 64, 6.5f, 0, 0, level));
            spawned.spawn();
            // Completing the frame switches the conduit to hunting, and the zombie in the same
            // water block is its target.
            buildFrame(conduit, ConduitStructure.FULL_FRAME);
            return spawned;
        });
        await(() -> onServer(() -> zombie.getHealth() < EntityLiving.DEFAULT_MAX_HEALTH));
        // The first drop in health is expected to be a single hit of exactly 4.
        assertEquals(EntityLiving.DEFAULT_MAX_HEALTH - 4, onServer(zombie::getHealth));
        assertTrue(onServer(entity::isHunting));
        assertSame(zombie, onServer(entity::getTarget));
    }

    @Test
    void theConduitFrameCountsOnlyFrameBlocksOnItsRingsAndNeedsWaterAllAround() {
        // Scans call ConduitStructure.scan directly, with no conduit block placed, so no tick
        // timing is involved.
        Vector3i conduit = Vector3i.from(8, 80, 8);
        onServer(() -> {
            // Fifteen blocks are one short of what activates the conduit, so it stays inactive
            // with a range of 0.
            buildFrame(conduit, 15);
            ConduitStructure fifteen = ConduitStructure.scan(level, conduit);
            assertEquals(15, fifteen.frameBlocks().size());
            assertFalse(fifteen.isActive());
            assertEquals(0, fifteen.range());

            buildFrame(conduit, 16);
            assertTrue(ConduitStructure.scan(level, conduit).isActive());

            // Frame blocks off the rings, or other blocks on them, do not count.
            level.setBlockState(conduit.add(2, 2, 2), BlockTypes.PRISMARINE.getDefaultState());
            level.setBlockState(conduit.add(2, 1, 0), BlockTypes.STONE.getDefaultState());
            assertEquals(16, ConduitStructure.scan(level, conduit).frameBlocks().size());

            buildFrame(conduit, ConduitStructure.FULL_FRAME);
            ConduitStructure full = ConduitStructure.scan(level, conduit);
            assertTrue(full.isHunting());
            assertEquals(96, full.range());

            // (1, -1, 1) lies in the water cube around the conduit, and with stone there the scan
            // reports no frame blocks at all.
            level.setBlockState(conduit.add(1, -1, 1), BlockTypes.STONE.getDefaultState());
            ConduitStructure dry = ConduitStructure.scan(level, conduit);
            assertTrue(dry.frameBlocks().isEmpty());
            assertFalse(dry.isActive());
        });
    }

    @Test
    void aBurningMobPutOutInAPowderSnowCauldronLeavesPowderSnow() {
        Vector3i cauldron = Vector3i.from(3, 64, 12);
        EntityHostile zombie = onServer(() -> {
            // With fill level 6 the cauldron still has powder snow left after putting the fire
            // out.
            level.setBlockState(cauldron, CauldronBlockHandlers.state(Bucket.POWDER_SNOW, 6));
            EntityHostile spawned = (EntityHostile) CloudEntityRegistry.get().newEntity(EntityTypes.ZOMBIE,
                    Location.from(3.5f, 64.5f, 12.5f, 0, 0, level));
            spawned.setOnFire(1000);
            spawned.spawn();
            return spawned;
        });

        await(() -> onServer(() -> !zombie.isOnFire()));
        // Putting out the fire takes two levels, so 6 becomes 4.
        assertSame(CauldronBlockHandlers.state(Bucket.POWDER_SNOW, 4), onServer(() -> level.getBlockState(cauldron)));
    }

    /**
     * Every map made here carries map id 7, so stacks differ only in their count and compare equal
     * by it.
     */
    private static ItemStack map(int count) {
        return ItemStack.builder(ItemTypes.FILLED_MAP).amount(count).setData(ItemDataComponents.MAP_ID, 7L).build();
    }

    @Test
    void theBlockEntitiesKeepTheirDataThroughASaveAndALoad() {
        Vector3i frame = Vector3i.from(2, 64, 2);
        Vector3i cauldron = Vector3i.from(4, 64, 2);
        Vector3i conduit = Vector3i.from(8, 70, 8);
        onServer(() -> {
            CloudPlayer player = new CloudPlayer(server, packet -> {
            }, UUID.randomUUID(), "Alex", Location.from(2.5f, 64, 4.5f, 0, 0, level));
            // In survival, using the frame and the cauldron takes items from the hand, which the
            // count checks below rely on.
            player.setGameMode(GameMode.SURVIVAL);
            player.spawn();
            Block target = level.getBlock(frame);
            // The frame is placed on the top face of the block at (2, 64, 2), which gives it the
            // UP facing checked after the reload.
            level.tryPlaceBlock(target, target, Direction.UP, Vector3f.ZERO, ItemStack.from(ItemTypes.FRAME), player, true);
            // The first use puts one map into the frame, the second turns it.
            player.getInventory().setSelectedItem(map(3));
            use(frame, player);
            use(frame, player);
            // One of the three maps went into the frame; turning it used none.
            assertEquals(map(2), player.getInventory().getSelectedItem());

            level.setBlockState(cauldron, CauldronBlockHandlers.state(Bucket.WATER, 6));
            player.getInventory().setSelectedItem(ItemStack.from(ItemTypes.RED_DYE));
            use(cauldron, player);
            assertTrue(player.getInventory().getSelectedItem().isEmpty());

            buildFrame(conduit, 16);
            level.setBlockState(conduit, BlockTypes.CONDUIT.getDefaultState());
            player.close();
        });
        // Shut down here so that the second server reads the same folder.
        server.shutdown();

        server = startServer();
        level = server.getDefaultLevel();
        onServer(() -> {
            ItemFrame itemFrame = assertInstanceOf(ItemFrame.class, level.getBlockEntity(frame));
            assertEquals(map(1), itemFrame.getItem());
            // The second use turned the map once.
            assertEquals(1, itemFrame.getItemRotation());
            assertEquals(Direction.UP, itemFrame.getFacing());
            Cauldron cauldronEntity = assertInstanceOf(Cauldron.class, level.getBlockEntity(cauldron));
            assertEquals(0xb02e26, cauldronEntity.getContents().color());
        });
        Conduit conduitEntity = onServer(() -> assertInstanceOf(Conduit.class, level.getBlockEntity(conduit)));
        // Polling happens outside onServer, so ticks run between checks while the reloaded conduit
        // rescans its frame.
        await(() -> onServer(conduitEntity::isActive));
    }

    /**
     * Water in the 3×3×3 around the conduit and the first frame blocks of the rings as
     * prismarine, the rest of the rings air.
     */
    private void buildFrame(Vector3i conduit, int frameBlocks) {
        // Cells are visited in ascending x, then y, then z, and that order decides which ring
        // cells are the first frameBlocks ones to get prismarine.
        int placed = 0;
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    Vector3i position = conduit.add(x, y, z);
                    // A Chebyshev distance of 1 marks the 26 cells of the 3×3×3 around the
                    // conduit; the centre, at distance 0, is left for the conduit itself.
                    if (Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z))) == 1) {
                        level.setBlockState(position, BlockTypes.WATER.getDefaultState());
                    } else if (ConduitStructure.isFrameCell(x, y, z)) {
                        // The comparison uses the value before the increment, so exactly
                        // frameBlocks ring cells get prismarine, or all of them if frameBlocks is
                        // larger, and the rest become air.
                        level.setBlockState(position, placed++ < frameBlocks ? BlockTypes.PRISMARINE.getDefaultState() : BlockStates.AIR);
                    }
                }
            }
        }
    }

    private void use(Vector3i position, CloudPlayer player) {
        Block block = level.getBlock(position);
        // Uses the block as a player click on its top face with the item in hand would, through
        // the block's USE component.
        block.requireComponent(BlockComponents.USE).execute(block, player, Direction.UP, player.getInventory().getSelectedItem());
    }

    private int fill(Vector3i position) {
        return level.getBlockState(position).ensureTrait(BlockTraits.FILL_LEVEL);
    }

    private CloudServer startServer() {
        ServerFileLayout layout = TestServers.layout(directory);
        CloudServer started = new CloudServer(layout, ServerConfigurations.load(layout));
        started.start();
        return started;
    }

    /**
     * Runs the task between two ticks; a failure is thrown here, not on the server thread.
     */
    private <T> T onServer(Supplier<T> task) {
        // The atomic references carry the result and any failure from the server thread to the
        // test thread, which reads them as soon as runOnServerThread returns.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        server.runOnServerThread(() -> {
            try {
                result.set(task.get());
            } catch (RuntimeException | Error e) {
                // Catching here keeps a failed assertion (an Error) or an exception from escaping
                // on the server thread, so the test fails in its own thread instead.
                failure.set(e);
            }
        });
        // The pattern match rethrows the failure with its own type, so JUnit reports the assertion
        // as written.
        if (failure.get() instanceof RuntimeException e) {
            throw e;
        } else if (failure.get() instanceof Error e) {
            throw e;
        }
        return result.get();
    }

    /**
     * Block lambdas that return nothing pick this overload, and those that return a value pick the
     * Supplier one.
     */
    private void onServer(Runnable task) {
        onServer(() -> {
            task.run();
            return null;
        });
    }

    /**
     * Each check queues work on the server thread and waits for it, so the loop spins with
     * onSpinWait instead of sleeping; the deadline is looked at only after a check fails.
     */
    private static void await(BooleanSupplier condition) {
        long deadline = System.nanoTime() + TIMEOUT_NANOS;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("Timed out");
            }
            Thread.onSpinWait();
        }
    }
}
