package org.dravavex.server.block.component;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.TestServers;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.misc.EntityItem;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.network.TestClient;
import org.dravavex.server.player.CloudPlayer;

/**
 * A started server in a folder of its own, whose default level the tests act on from the server
 * thread while the server's own tick loop runs it.
 */
public final class RunningLevel implements AutoCloseable {

    public final CloudServer server;
    public final CloudLevel level;

    private RunningLevel(CloudServer server) {
        this.server = server;
        this.level = server.getDefaultLevel();
    }

    public static RunningLevel start(Path directory) {
        ServerFileLayout layout = TestServers.layout(directory);
        CloudServer server = new CloudServer(layout, ServerConfigurations.load(layout));
        server.start();
        return new RunningLevel(server);
    }

    /**
     * The result is read as soon as runOnServerThread returns, so a value comes back only if the
     * task has run by then. A task returning null gives null.
     */
    public <T> T call(Supplier<T> task) {
        AtomicReference<T> result = new AtomicReference<>();
        server.runOnServerThread(() -> result.set(task.get()));
        return result.get();
    }

    public void run(Runnable task) {
        server.runOnServerThread(task);
    }

    /**
     * A stand-in client whose player has joined and been sent its chunks, the rules and the time.
     */
    public TestClient login(String name) {
        TestClient client = new TestClient(server);
        client.send("login " + name);
        // SetTimePacket is the one awaited as the sign that the join is complete.
        client.await("SetTimePacket");
        return client;
    }

    /**
     * The online player of the name; to be used on the server thread.
     */
    public CloudPlayer player(String name) {
        // Throws NoSuchElementException when no online player has the name. With several, it takes
        // the first the stream meets.
        return server.getOnlinePlayers().values().stream().filter(player -> player.getName().equals(name)).findFirst().orElseThrow();
    }

    public BlockState state(Vector3i position) {
        return call(() -> level.getBlockState(position));
    }

    public void set(Vector3i position, BlockState state) {
        run(() -> level.setBlockState(position, state));
    }

    void randomTickSpeed(int speed) {
        run(() -> level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, speed));
    }

    /**
     * A new player with a random id on every call, centred on the block in x and z. Its packets go
     * nowhere.
     */
    CloudPlayer player(Vector3i at) {
        return call(() -> {
            CloudPlayer player = new CloudPlayer(server, packet -> {
            }, UUID.randomUUID(), "Alex", Location.from(at.getX() + 0.5f, at.getY(), at.getZ() + 0.5f, 0, 0, level));
            player.spawn();
            return player;
        });
    }

    /**
     * The entities of the class in the level that are still there.
     */
    public <T extends CloudEntity> List<T> entities(Class<T> type) {
        return call(() -> level.getEntities().stream().filter(type::isInstance).map(type::cast)
                .filter(entity -> !entity.isClosed()).toList());
    }

    /**
     * How many of the item lie in the level as item entities.
     */
    public int dropped(ItemType item) {
        // Counts items, not entities: two dropped stacks of 3 give 6. Closed entities are left
        // out.
        return call(() -> level.getEntities().stream()
                .filter(entity -> entity instanceof EntityItem dropped && !entity.isClosed() && dropped.getItem().getType() == item)
                .mapToInt(entity -> ((EntityItem) entity).getItem().getCount()).sum());
    }

    public void awaitTicks(int ticks) {
        // One tick more than asked: from tick 100, awaitTicks(3) returns once the tick reaches
        // 104. The wait always gives up after 30 seconds.
        int target = server.getTick() + ticks + 1;
        await(() -> server.getTick() >= target, 30);
    }

    /**
     * Waits until the condition, checked on the server thread between ticks, holds.
     */
    public void awaitOnServer(Supplier<Boolean> condition, int seconds) {
        await(() -> call(condition), seconds);
    }

    static void await(BooleanSupplier condition, int seconds) {
        // The long literal keeps seconds times a billion from overflowing int, which an int
        // product would do from 3 seconds on.
        long deadline = System.nanoTime() + seconds * 1_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("Timed out");
            }
            try {
                // Checks again every 5 ms.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is set again before failing, so the caller still sees the
                // interrupt.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void close() {
        // Run by try-with-resources at the end of each test.
        server.shutdown();
    }
}
