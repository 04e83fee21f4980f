/*
 * Tests the default level across server starts. start() builds a server from the temporary
 * directory and starts it, and each test must shut down every server it starts. Restarts call
 * start() again on the same directory, after a shutdown, so the second server reads what the first
 * one saved. The tests cover the level's files, blocks on both layers after a restart, block light
 * across a chunk border, and sky light under a covered column.
 */
package org.dravavex.server.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.TestServers;
import org.dravavex.server.configuration.ServerConfigurations;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The level the server opens at start: its folder, its blocks after a restart, and its light.
 */
class CloudLevelTest {

    @TempDir
    Path directory;

    /**
     * Every call makes a new server over the same directory, so a second call reopens the saved
     * level.
     */
    private CloudServer start() {
        ServerFileLayout layout = TestServers.layout(directory);
        CloudServer server = new CloudServer(layout, ServerConfigurations.load(layout));
        server.start();
        return server;
    }

    @Test
    void theFirstStartCreatesTheLevelFolderAndASecondStartReopensIt() throws Exception {
        CloudServer server = start();
        CloudLevel level = server.getDefaultLevel();
        assertEquals("world", level.getId());
        long seed = level.getLevelData().getSeed();
        // The first start has already written the database folder and level.dat to disk.
        assertTrue(Files.isDirectory(directory.resolve("levels/world/db")));
        assertTrue(Files.isRegularFile(directory.resolve("levels/world/level.dat")));
        // The chunks within the spawn radius of 2 are loaded and lit.
        assertEquals(25, level.getLoadedChunks().size());
        // A sky light of 15 at y 64 means open sky above the grass top.
        assertEquals(15, level.getSkyLightAt(0, 64, 0));
        server.shutdown();

        server = start();
        assertSame(server.getLevel("world"), server.getDefaultLevel());
        // An equal seed shows the level was read back from disk, not generated again.
        assertEquals(seed, server.getDefaultLevel().getLevelData().getSeed());
        server.shutdown();
    }

    @Test
    void aChangedBlockIsStillThereAfterStopAndANewStart() {
        CloudServer server = start();
        Vector3i position = Vector3i.from(40, 80, -40);
        CloudLevel first = server.getDefaultLevel();
        server.runOnServerThread(() -> {
            first.setBlockState(position, BlockTypes.GLOWSTONE.getDefaultState());
            // The secondary layer holds water at the glowstone's position, and each layer must
            // survive the restart on its own.
            first.setBlockState(position, BlockLayer.SECONDARY, BlockStates.WATER);
            first.setBlockState(Vector3i.from(0, 63, 0), BlockStates.AIR);
        });
        // Shutdown comes before the next start so that these changes are written first.
        server.shutdown();

        server = start();
        CloudLevel level = server.getDefaultLevel();
        assertSame(BlockTypes.GLOWSTONE.getDefaultState(), level.getBlockState(position));
        assertSame(BlockStates.WATER, level.getBlockState(position, BlockLayer.SECONDARY));
        assertSame(BlockStates.AIR, level.getBlockState(Vector3i.from(0, 63, 0)));
        // The grass beside the removed block is untouched, so the change did not spread to it.
        assertSame(BlockTypes.GRASS_BLOCK.getDefaultState(), level.getBlockState(Vector3i.from(1, 63, 0)));
        // The light of the restored glowstone is computed again when its chunk loads.
        assertEquals(15, level.getBlockLightAt(40, 80, -40));
        server.shutdown();
    }

    @Test
    void aGlowstoneLightsItsNeighboursAcrossAChunkBorderAndTheLightGoesWithIt() {
        CloudServer server = start();
        CloudLevel level = server.getDefaultLevel();
        Vector3i position = Vector3i.from(15, 70, 5);
        server.runOnServerThread(() -> level.setBlockState(position, BlockTypes.GLOWSTONE.getDefaultState()));
        assertEquals(15, level.getBlockLightAt(15, 70, 5));
        // The light drops by one per block: 15 at the source, 14 at x 14 and x 16, 13 at x 17, and
        // 12 at (17, 71), which is three steps away.
        assertEquals(14, level.getBlockLightAt(14, 70, 5));
        // x 16 and 17 lie in the next chunk.
        assertEquals(14, level.getBlockLightAt(16, 70, 5));
        assertEquals(13, level.getBlockLightAt(17, 70, 5));
        assertEquals(12, level.getBlockLightAt(17, 71, 5));

        // Removing the source clears the light in both chunks, including cells at 14 and below.
        server.runOnServerThread(() -> level.setBlockState(position, BlockStates.AIR));
        assertEquals(0, level.getBlockLightAt(15, 70, 5));
        assertEquals(0, level.getBlockLightAt(17, 70, 5));
        server.shutdown();
    }

    @Test
    void coveringAColumnDarkensTheSkyLightUnderIt() {
        CloudServer server = start();
        CloudLevel level = server.getDefaultLevel();
        assertEquals(15, level.getSkyLightAt(3, 100, 3));
        assertEquals(15, level.getSkyLightAt(3, 64, 3));
        // y 62 lies below the grass at 63, so no sky light reaches it.
        assertEquals(0, level.getSkyLightAt(3, 62, 3));

        // Stone at y 101 blocks the sky straight above the column. Below it the light is 14, one
        // less than the open column at x 4, all the way down to 64.
        server.runOnServerThread(() -> level.setBlockState(Vector3i.from(3, 101, 3), BlockStates.STONE));
        assertEquals(0, level.getSkyLightAt(3, 101, 3));
        assertEquals(14, level.getSkyLightAt(3, 100, 3));
        assertEquals(14, level.getSkyLightAt(3, 64, 3));
        assertEquals(15, level.getSkyLightAt(4, 100, 3));
        server.shutdown();
    }
}
