/*
 * Types setblock lines at a running server's console and checks the level and the log. The first
 * test runs a server in this process, prepares ground on the server thread, dispatches one line
 * per mode, checks the drops and blocks, then starts a second server on the same folder to see
 * that the blocks were saved. The second test feeds a whole console script ending in stop through
 * BootstrapTest.start and counts the replies in the log. onServer reads level state on the server
 * thread and relies on runOnServerThread having run the task by the time it returns.
 */
package org.dravavex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.entity.misc.EntityItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The setblock command, typed at the console of the started server.
 */
class SetBlockCommandTest {

    @TempDir
    Path directory;

    @Test
    void eachModeWritesTheBlockAsItSaysAndTheBlockOutlastsARestart() {
        CloudServer server = start();
        Vector3i destroyed = Vector3i.from(1, 64, 0);
        server.runOnServerThread(() -> {
            server.getDefaultLevel().setBlockState(destroyed, BlockTypes.SPONGE.getDefaultState());
            // Ground that holds sugar cane up, so it stands when its neighbour changes.
            server.getDefaultLevel().setBlockState(Vector3i.from(0, 63, 0), BlockTypes.SAND.getDefaultState());
            server.getDefaultLevel().setBlockState(Vector3i.from(0, 63, -1), BlockStates.WATER);
        });

        server.dispatchConsoleLine("setblock 0 64 0 minecraft:sugar_cane");
        // destroy replaces the sponge and drops it as an item; that sponge is the only drop the
        // list below may hold, so the other modes drop nothing.
        server.dispatchConsoleLine("setblock 1 64 0 minecraft:stone destroy");
        server.dispatchConsoleLine("setblock 2 64 0 minecraft:kelp[kelp_age=3] keep");
        // A second keep at the kelp's position must leave the kelp in place, as the check after
        // restart shows.
        server.dispatchConsoleLine("setblock 2 64 0 minecraft:stone keep");
        // Not beside the kelp, which can't stand out of water once a neighbour changes.
        server.dispatchConsoleLine("setblock 4 64 0 minecraft:glowstone replace");

        List<ItemStack> drops = onServer(server, () -> server.getDefaultLevel().getEntities().stream()
                .filter(EntityItem.class::isInstance).map(entity -> ((EntityItem) entity).getItem()).toList());
        assertEquals(List.of(ItemStack.from(ItemTypes.SPONGE)), drops);
        assertSame(BlockStates.STONE, state(server, destroyed));
        server.shutdown();

        CloudServer restarted = start();
        // Sugar cane is stored under the type REEDS.
        assertSame(BlockTypes.REEDS.getDefaultState(), state(restarted, Vector3i.from(0, 64, 0)));
        assertSame(BlockStates.STONE, state(restarted, destroyed));
        assertSame(BlockTypes.KELP.getDefaultState().withTrait(BlockTraits.KELP_AGE, 3),
                state(restarted, Vector3i.from(2, 64, 0)));
        assertSame(BlockTypes.GLOWSTONE.getDefaultState(), state(restarted, Vector3i.from(4, 64, 0)));
        restarted.shutdown();
    }

    @Test
    void refusedLinesGetAnErrorReplyAndTheConsoleGoesOn() throws Exception {
        String console = String.join("\n", "setblock 0 64 0 minecraft:stone", "setblock 0 64 0 minecraft:stone",
                "setblock 0 63 0 minecraft:stone keep", "setblock 0 320 0 minecraft:stone", "setblock 0 64 0 minecraft:nothing",
                "setblock 0 64 0 minecraft:kelp[kelp_age=99]", "setblock 0 64 zero minecraft:stone", "setblock 0 65 0 minecraft:stone", "stop");
        assertEquals(0, BootstrapTest.start(directory, console));

        String log = Files.readString(directory.resolve("logs/latest.log"));
        // The prefix "0, 6" matches both the y 64 and the y 65 change.
        assertEquals(2, count(log, "Changed the block at 0, 6"), log);
        assertEquals(2, count(log, "Could not set the block"), log);
        assertTrue(log.contains("Cannot place blocks outside of the world"), log);
        assertTrue(log.contains("Unknown block minecraft:nothing at position"), log);
        assertTrue(log.contains("Invalid value 99 for property kelp_age"), log);
        assertTrue(log.contains("Expected a whole number"), log);
    }

    private CloudServer start() {
        ServerFileLayout layout = TestServers.layout(directory);
        CloudServer server = new CloudServer(layout, ServerConfigurations.load(layout));
        server.start();
        return server;
    }

    private static BlockState state(CloudServer server, Vector3i position) {
        return onServer(server, () -> server.getDefaultLevel().getBlockState(position));
    }

    /**
     * The AtomicReference carries the task's result from the server thread; it is read after
     * runOnServerThread returns, relying on the task having run by then.
     */
    private static <T> T onServer(CloudServer server, Supplier<T> task) {
        AtomicReference<T> result = new AtomicReference<>();
        server.runOnServerThread(() -> result.set(task.get()));
        return result.get();
    }

    private static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
        // counts, and Pattern.quote makes the text literal; for example "ab," split on "," gives
        // two pieces, so one match.
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
