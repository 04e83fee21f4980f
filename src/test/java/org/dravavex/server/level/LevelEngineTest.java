/*
 * Tests the running level as driven by the server's tick loop. Before each test a settings file
 * gives the level "world" a time-rate of 2.0, the server starts, and level is set. Tests register
 * block handlers or event listeners, do their work through onServer, and then wait on the server's
 * tick counter through awaitTicks or await. Handlers run on the server thread and record into
 * concurrent collections, which the test reads after waiting.
 */
package org.dravavex.server.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.passive.Tadpole;
import org.dravavex.api.event.block.BlockDropItemEvent;
import org.dravavex.api.event.entity.CreatureSpawnEvent;
import org.dravavex.api.event.entity.CreatureSpawnReason;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.GameRuleData;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.GameRulesChangedPacket;
import org.dravavex.protocol.bedrock.packet.SetTimePacket;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.TestServers;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.misc.EntityItem;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The running level, ticked by the server's own tick loop: time, scheduled and random updates,
 * neighbour updates, placement and events. The level "world" runs its clock at twice the normal
 * rate through its own settings file.
 */
class LevelEngineTest {

    @TempDir
    Path directory;

    private CloudServer server;
    private CloudLevel level;

    @BeforeEach
    void start() throws IOException {
        // The settings file has to exist before the server starts, because the level's settings
        // are read when it opens.
        Files.createDirectories(directory.resolve("levels/world"));
        Files.writeString(directory.resolve("levels/world/cloudburst-level.yml"), "config-version: 1\ntime-rate: 2.0\n");
        ServerFileLayout layout = TestServers.layout(directory);
        server = new CloudServer(layout, ServerConfigurations.load(layout));
        server.start();
        level = server.getDefaultLevel();
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void timePassesAtTheConfiguredRateAndStandsStillWhenPausedOrWithTheDaylightCycleOff() {
        List<BedrockPacket> packets = new CopyOnWriteArrayList<>();
        // Every packet sent to this player is added to the list, which the later checks search.
        onServer(() -> new CloudPlayer(server, packets::add, UUID.randomUUID(), "Alex", Location.from(0, 64, 0, 0, 0, level)).spawn());
        long[] first = onServer(() -> new long[]{level.getGameTime(), level.getTime()});
        awaitTicks(10);
        // A new level draws how long its clear weather lasts; it doesn't start raining at once.
        assertFalse(onServer(level::isRaining));
        long[] second = onServer(() -> new long[]{level.getGameTime(), level.getTime()});
        // At rate 2 the time moves two for every game tick: 10 game ticks add 20 to the time.
        assertEquals(2 * (second[0] - first[0]), second[1] - first[1]);
        // At twice the rate the client can't run the clock itself: the time goes out every tick.
        assertTrue(packets.stream().filter(SetTimePacket.class::isInstance).count() >= 10);

        onServer(() -> level.getClock().setRate(1));
        awaitTicks(2);
        GameRulesChangedPacket rules = last(packets, GameRulesChangedPacket.class);
        assertTrue(rules.getGameRules().contains(new GameRuleData<>("dodaylightcycle", true)));
        // The list is cleared after the rule packet, so the next check only sees packets sent at
        // rate 1.
        packets.clear();
        awaitTicks(5);
        assertTrue(packets.stream().noneMatch(SetTimePacket.class::isInstance));

        onServer(() -> level.getClock().setPaused(true));
        long paused = onServer(level::getTime);
        awaitTicks(5);
        assertEquals(paused, onServer(level::getTime));
        // While paused, the newest time packet carries the paused time, cast to int.
        assertEquals((int) paused, last(packets, SetTimePacket.class).getTime());

        onServer(() -> {
            level.getClock().setPaused(false);
            // The clock is unpaused but the daylight rule is off in the same task, so the time
            // should still stand still.
            level.getGameRules().set(GameRules.DO_DAYLIGHT_CYCLE, false);
        });
        long stopped = onServer(level::getTime);
        awaitTicks(5);
        assertEquals(stopped, onServer(level::getTime));
    }

    @Test
    void aScheduledUpdateRunsTheBlocksTickWhenDueAndACancelledOneDoesNot() {
        Map<Vector3i, Long> ticked = new ConcurrentHashMap<>();
        server.getBlockRegistry().register(BlockTypes.SPONGE, BlockComponents.ON_TICK,
                (block, random) -> ticked.put(block.getPosition(), level.getGameTime()));
        Vector3i due = Vector3i.from(2, 64, 2);
        Vector3i cancelled = Vector3i.from(3, 64, 2);
        long scheduled = onServer(() -> {
            level.setBlockState(due, BlockTypes.SPONGE.getDefaultState());
            level.setBlockState(cancelled, BlockTypes.SPONGE.getDefaultState());
            level.scheduleUpdate(due, 5);
            level.scheduleUpdate(cancelled, 5);
            // The cancel follows the schedule in the same task, so no tick can run between them.
            level.cancelScheduledUpdate(cancelled);
            return level.getGameTime();
        });

        await(() -> ticked.containsKey(due));
        assertEquals(scheduled + 5, ticked.get(due));
        awaitTicks(5);
        assertFalse(ticked.containsKey(cancelled));
        // Once the update has run, it no longer counts as scheduled.
        assertFalse(onServer(() -> level.isUpdateScheduled(due)));
    }

    @Test
    void randomTicksReachEverySectionAtTheRuleRateAndNoneAtZero() {
        int stoneSection = 1;
        AtomicInteger stoneTicks = new AtomicInteger();
        server.getBlockRegistry().register(BlockTypes.STONE, BlockComponents.ON_RANDOM_TICK, (block, random) -> {
            // The subtraction binds before the shift, so the section is (y - minHeight) >> 4. A y
            // that is 16 above the minimum height gives 16 >> 4 = 1.
            if (block.getY() - level.getMinHeight() >> 4 == stoneSection) {
                stoneTicks.incrementAndGet();
            }
        });
        long start = onServer(() -> {
            level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 3);
            stoneTicks.set(0);
            return level.getGameTime();
        });
        awaitTicks(5);
        // All three values are read in one task, so the tick count, the handler count and the
        // chunk count come from the same moment.
        long[] counted = onServer(() -> new long[]{level.getGameTime() - start, stoneTicks.get(), level.getLoadedChunks().size()});
        // The section is stone throughout, so each of its three picks per tick and chunk hits stone.
        assertEquals(3 * counted[0] * counted[2], counted[1]);

        onServer(() -> {
            // The count is reset in the same task that sets the speed to 0, so only ticks at speed
            // 0 are counted afterwards.
            level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 0);
            stoneTicks.set(0);
        });
        awaitTicks(5);
        assertEquals(0, stoneTicks.get());
    }

    @Test
    void changingABlockRunsItsNeighboursNeighbourHandler() {
        List<Block[]> calls = new CopyOnWriteArrayList<>();
        server.getBlockRegistry().register(BlockTypes.SPONGE, BlockComponents.ON_NEIGHBOUR_CHANGED,
                (self, changed) -> calls.add(new Block[]{self, changed}));
        Vector3i sponge = Vector3i.from(5, 64, 5);
        onServer(() -> {
            level.setBlockState(sponge, BlockTypes.SPONGE.getDefaultState());
            // Placing the sponge also triggers neighbour updates, so the calls are cleared to keep
            // only those from the stone placement.
            calls.clear();
            level.setBlockState(Direction.EAST.relative(sponge), BlockStates.STONE);
        });

        // Only sponge has a neighbour handler, so the stone placement makes exactly one call.
        assertEquals(1, calls.size());
        assertEquals(sponge, calls.getFirst()[0].getPosition());
        assertEquals(Direction.EAST.relative(sponge), calls.getFirst()[1].getPosition());
        assertSame(BlockStates.STONE, calls.getFirst()[1].getState());
    }

    @Test
    void placementIsRefusedByEachStepOfThePipeline() {
        Vector3i air = Vector3i.from(6, 64, 6);
        Vector3i grass = Vector3i.from(6, 63, 6);
        CloudPlayer player = onServer(() -> {
            CloudPlayer spawned = new CloudPlayer(server, packet -> {
            }, UUID.randomUUID(), "Alex", Location.from(6, 64, 8, 0, 0, level));
            spawned.spawn();
            return spawned;
        });
        ItemStack stone = ItemStack.from(ItemTypes.STONE, 2);

        // Each null marks a refusal at a different step: an arrow, then a target already holding
        // grass, then a placement-state handler that returns null, then a survive check that
        // returns false.
        assertNull(place(air, ItemStack.from(ItemTypes.ARROW), player));
        assertNull(place(grass, stone, player));
        server.getBlockRegistry().register(BlockTypes.SPONGE, BlockComponents.RESOLVE_PLACEMENT_STATE, (state, target, who, face, click) -> null);
        assertNull(place(air, ItemStack.from(ItemTypes.SPONGE), player));
        server.getBlockRegistry().register(BlockTypes.GLASS, BlockComponents.CAN_SURVIVE, block -> false);
        assertNull(place(air, ItemStack.from(ItemTypes.GLASS), player));
        // None of the refused placements changed the air block.
        assertSame(BlockStates.AIR, onServer(() -> level.getBlockState(air)));

        // A successful placement returns the stack less the one item used: 2 stone becomes 1.
        assertEquals(ItemStack.from(ItemTypes.STONE, 1), place(air, stone, player));
        assertSame(BlockStates.STONE, onServer(() -> level.getBlockState(air)));
    }

    @Test
    void cancelledEventsStopTheDropsAndTheSpawn() {
        CloudPlayer player = onServer(() -> {
            CloudPlayer spawned = new CloudPlayer(server, packet -> {
            }, UUID.randomUUID(), "Alex", Location.from(0, 64, 0, 0, 0, level));
            spawned.spawn();
            return spawned;
        });
        // These listeners cancel every drop event and every spawn event for the rest of the test.
        server.getEventManager().register(BlockDropItemEvent.class, event -> event.setCancelled(true));
        server.getEventManager().register(CreatureSpawnEvent.class, event -> event.setCancelled(true));

        long items = onServer(() -> {
            level.breakBlock(Vector3i.from(9, 63, 9), ItemStack.EMPTY, player, true);
            // Only item entities that are not closed are counted, so the check covers live drops
            // only.
            return level.getEntities().stream().filter(entity -> entity instanceof EntityItem && !entity.isClosed()).count();
        });
        assertEquals(0, items);
        // Cancelling the drops does not stop the break: the grass still becomes air.
        assertSame(BlockStates.AIR, onServer(() -> level.getBlockState(Vector3i.from(9, 63, 9))));

        boolean spawned = onServer(() -> {
            Tadpole tadpole = CloudEntityRegistry.get().newEntity(EntityTypes.TADPOLE, Location.from(0, 70, 0, 0, 0, level));
            // The spawn call must return false, and the tadpole must also be missing from the
            // level.
            return ((CloudEntity) tadpole).spawn(new CreatureSpawnEvent(tadpole, CreatureSpawnReason.EGG))
                    || level.getEntities().contains(tadpole);
        });
        assertFalse(spawned);
    }

    private @Nullable ItemStack place(Vector3i position, ItemStack item, CloudPlayer player) {
        return onServer(() -> {
            Block target = level.getBlock(position);
            // The block at the position is passed as both block arguments, with the UP face and a
            // zero click vector.
            return level.tryPlaceBlock(target, target, Direction.UP, Vector3f.ZERO, item, player, true);
        });
    }

    private <T> T onServer(Supplier<T> task) {
        AtomicReference<T> result = new AtomicReference<>();
        // The result is read as soon as runOnServerThread returns.
        server.runOnServerThread(() -> result.set(task.get()));
        return result.get();
    }

    private void onServer(Runnable task) {
        server.runOnServerThread(task);
    }

    private void awaitTicks(int ticks) {
        // The extra 1 leaves room for a tick that is already partly done. At tick 100,
        // awaitTicks(5) waits for tick 106.
        int target = server.getTick() + ticks + 1;
        await(() -> server.getTick() >= target);
    }

    /**
     * This spins on the test thread with onSpinWait and no sleep, checking the condition directly
     * against a 10-second deadline.
     */
    private static void await(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("Timed out");
            }
            Thread.onSpinWait();
        }
    }

    private static <T> T last(List<BedrockPacket> packets, Class<T> type) {
        // It scans from the end, so it returns the newest packet of that type, and it throws
        // AssertionError if there is none.
        for (int index = packets.size() - 1; index >= 0; index--) {
            if (type.isInstance(packets.get(index))) {
                return type.cast(packets.get(index));
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }
}
