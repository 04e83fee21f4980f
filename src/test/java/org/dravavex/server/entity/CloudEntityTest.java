/*
 * Tests entity movement and the block handlers that entities trigger. Before each test a fresh
 * server starts over a temporary directory and fills server and level, and after it the server
 * shuts down. Each test changes blocks or registers a block handler, spawns something on the
 * server thread, and then polls between ticks until the tick loop has moved it. All reads of level
 * and entity state go through onServer, and handlers write into concurrent collections, because
 * they run on the server thread while the test reads from its own thread.
 */
package org.dravavex.server.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.TestServers;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.entity.misc.EntityItem;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.collision.CloudVoxelShapes;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.dravavex.server.registry.CloudItemRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Entities in the flat level of a started server (ground: grass at y 63, its top at 64; chunks
 * loaded from -32 to 47 on x and z), moved by the server's tick loop.
 */
class CloudEntityTest {

    @TempDir
    Path directory;

    private CloudServer server;
    private CloudLevel level;

    @BeforeEach
    void start() {
        ServerFileLayout layout = TestServers.layout(directory);
        server = new CloudServer(layout, ServerConfigurations.load(layout));
        // The server must be started before getDefaultLevel is called, since the level is opened
        // at start.
        server.start();
        level = server.getDefaultLevel();
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void brokenBlockDropsItsItemWhichFallsAndRestsOnTheBlockBelow() {
        Vector3i grass = Vector3i.from(8, 63, 8);
        onServer(() -> level.breakBlock(grass));
        List<EntityItem> items = onServer(this::items);
        assertEquals(1, items.size());
        EntityItem item = items.getFirst();
        // The drop is the grass block's item, not dirt.
        assertSame(CloudItemRegistry.get().getBlockItem(BlockTypes.GRASS_BLOCK), item.getItem().getType());

        // Motion must be exactly zero, not just small, so the item has fully come to rest before
        // its position is checked.
        await(() -> item.isOnGround() && item.getMotion().equals(Vector3f.ZERO));
        // The dirt below the broken grass has its top at 63.
        assertEquals(63f, item.getY());
        // The floored x and z stay 8, so the item did not leave the column of the broken block.
        assertEquals(8, (int) Math.floor(item.getX()));
        assertEquals(8, (int) Math.floor(item.getZ()));
    }

    @Test
    void withoutEntityDropsABrokenBlockDropsNothing() {
        onServer(() -> {
            // The rule is set in the same task as the break, so it already applies to this break.
            level.getGameRules().set(GameRules.DO_ENTITY_DROPS, false);
            return level.breakBlock(Vector3i.from(8, 63, 8));
        });
        assertTrue(onServer(this::items).isEmpty());
        // Only the drop is suppressed: the grass still turns to air.
        assertSame(BlockStates.AIR, level.getBlockState(Vector3i.from(8, 63, 8)));
    }

    @Test
    void anEntityFallingOntoABlockLandsAndPassesTheDistanceToItsFallHandler() {
        Vector3i stone = Vector3i.from(20, 63, 20);
        List<Object[]> falls = new CopyOnWriteArrayList<>();
        CloudEntity zombie = onServer(() -> {
            level.setBlockState(stone, BlockStates.STONE);
            server.getBlockRegistry().register(BlockTypes.STONE, BlockComponents.ON_FALL_ON,
                    (block, entity, distance) -> falls.add(new Object[]{block.getPosition(), entity, distance}));
            // The zombie starts at y 70 and the stone's top is at 64, so the handler should get a
            // distance of 70 - 64 = 6.
            return spawn(EntityTypes.ZOMBIE, 20.5f, 70, 20.5f);
        });

        await(() -> !falls.isEmpty());
        assertEquals(1, falls.size());
        assertEquals(stone, falls.getFirst()[0]);
        assertSame(zombie, falls.getFirst()[1]);
        assertEquals(6f, (float) falls.getFirst()[2], 0.01f);
        assertTrue(zombie.isOnGround());
        assertEquals(64f, zombie.getY());
        // Once the landing is handled, the accumulated fall distance is reset to 0.
        assertEquals(0f, zombie.getFallDistance());
    }

    @Test
    void aFallIsStoppedByAPartialCollisionShape() {
        Vector3i slab = Vector3i.from(30, 64, 30);
        CloudEntity zombie = onServer(() -> {
            // Glass now collides as a box half a block high, so at y 64 its top is at 64.5 instead
            // of 65.
            server.getBlockRegistry().register(BlockTypes.GLASS, BlockComponents.GET_COLLISION_SHAPE,
                    (state, blockContext, collisionContext) -> CloudVoxelShapes.box(0, 0, 0, 1, 0.5f, 1));
            level.setBlockState(slab, BlockTypes.GLASS.getDefaultState());
            return spawn(EntityTypes.ZOMBIE, 30.5f, 68, 30.5f);
        });

        await(zombie::isOnGround);
        assertEquals(64.5f, zombie.getY());
    }

    @Test
    void aLivingEntityTakesOnePointOfFallDamagePerBlockBeyondThree() {
        // It starts at y 70 over grass whose top is at 64, a fall of six blocks.
        EntityLiving zombie = (EntityLiving) onServer(() -> spawn(EntityTypes.ZOMBIE, 40.5f, 70, 40.5f));
        await(zombie::isOnGround);
        // Six blocks fallen: ceil(6 - 3) = 3 points.
        assertEquals(17f, zombie.getHealth());
    }

    @Test
    void everyCellTheBoxIsInIsToldPrecisely() {
        // These are concurrent collections because the handler fills them on the server thread
        // while the test reads them.
        Set<Vector3i> cells = ConcurrentHashMap.newKeySet();
        List<Boolean> precise = new CopyOnWriteArrayList<>();
        AtomicReference<Entity> zombie = new AtomicReference<>();
        onServer(() -> {
            server.getBlockRegistry().register(BlockTypes.AIR, BlockComponents.ON_ENTITY_INSIDE, (block, entity, isPrecise) -> {
                // The handler sees any entity inside air, so it keeps only the zombie's calls.
                // Before the reference is set, get() is null and nothing matches.
                if (entity == zombie.get()) {
                    cells.add(block.getPosition());
                    precise.add(isPrecise);
                }
            });
            zombie.set(spawn(EntityTypes.ZOMBIE, 10.5f, 64, 30.5f));
            return null;
        });

        await(() -> !precise.isEmpty());
        // A zombie 1.9 high standing on the ground is in the cells at y 64 and 65.
        assertEquals(Set.of(Vector3i.from(10, 64, 30), Vector3i.from(10, 65, 30)), cells);
        // The zombie must never be reported as imprecise.
        assertFalse(precise.contains(false));
    }

    @Test
    void aProjectileHittingABlockCallsItsHitHandlerWithItsFlightMotion() {
        // The trident starts at x 10.5 with a motion of 1.5 along x, so it reaches the stone's
        // face at x 14 within a few ticks.
        Vector3i wall = Vector3i.from(14, 65, 40);
        List<Vector3f> hits = new CopyOnWriteArrayList<>();
        CloudEntity trident = onServer(() -> {
            level.setBlockState(wall, BlockStates.STONE);
            server.getBlockRegistry().register(BlockTypes.STONE, BlockComponents.ON_PROJECTILE_HIT,
                    (block, entity) -> hits.add(entity.getMotion()));
            CloudEntity thrown = (CloudEntity) CloudEntityRegistry.get().newEntity(EntityTypes.TRIDENT,
                    Location.from(10.5f, 65.3f, 40.5f, 0, 0, level));
            thrown.setMotion(Vector3f.from(1.5f, 0, 0));
            thrown.spawn();
            return thrown;
        });

        await(() -> !hits.isEmpty());
        // A motion above 1 shows the handler ran before the hit stopped the trident.
        assertTrue(hits.getFirst().getX() > 1);
        // It sticks in front of the wall.
        assertEquals(14 - 0.125f, trident.getX(), 1.0E-4f);
    }

    @Test
    void anUnknownEntityTypeIsRefused() {
        // The registry throws IllegalArgumentException for the player type instead of creating an
        // entity.
        assertThrows(IllegalArgumentException.class,
                () -> CloudEntityRegistry.get().newEntity(EntityTypes.PLAYER, Location.from(0, 70, 0, 0, 0, level)));
    }

    private CloudEntity spawn(EntityType<?> type, float x, float y, float z) {
        // This runs inside onServer, because spawn adds the entity to the level.
        CloudEntity entity = (CloudEntity) CloudEntityRegistry.get().newEntity(type, Location.from(x, y, z, 0, 0, level));
        entity.spawn();
        return entity;
    }

    private List<EntityItem> items() {
        // This copies the level's item entities into a list, so it must run on the server thread.
        return level.getEntities().stream().filter(EntityItem.class::isInstance).map(EntityItem.class::cast).toList();
    }

    /**
     * Runs the task on the server thread, between ticks.
     */
    private <T> T onServer(Supplier<T> task) {
        // The result is read as soon as runOnServerThread returns. A RuntimeException in the task
        // is carried over and rethrown on the calling thread, but Errors such as failed assertions
        // are not caught here.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<RuntimeException> failure = new AtomicReference<>();
        server.runOnServerThread(() -> {
            try {
                result.set(task.get());
            } catch (RuntimeException e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * Waits, checking between ticks, until the condition holds.
     */
    private void await(BooleanSupplier condition) {
        // The deadline is 10 seconds in nanoseconds. Each check runs on the server thread, with 20
        // milliseconds of sleep between checks.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!onServer(condition::getAsBoolean)) {
            if (System.nanoTime() > deadline) {
                fail("Timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the test fails, so the test framework
                // still sees the interruption.
                Thread.currentThread().interrupt();
                fail(e);
            }
        }
    }
}
