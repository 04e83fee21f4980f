/*
 * Starts a server on a temporary folder whose level cannot be used and checks that the start is
 * refused: the run returns 1, the log carries a message naming the level or ID and its cause, and
 * no folder is created for that level. The corrupt case writes a bad level.dat before its only
 * start. The name case first starts and stops cleanly so the global settings file exists, then
 * appends a level entry to it.
 */
package org.dravavex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A level that cannot be opened stops the start with a message naming it.
 */
class LevelStartTest {

    @TempDir
    Path directory;

    @Test
    void aCorruptLevelDatStopsTheStartNamingIt() throws IOException {
        Path levelDat = directory.resolve("levels/world/level.dat");
        Files.createDirectories(levelDat.getParent());
        // Any bytes the level reader rejects will do; the expected message quotes the full path of
        // this file.
        Files.write(levelDat, new byte[]{10, 0, 0, 0, 5, 0, 0, 0, 10, 0, 0, 1, 2});

        assertEquals(1, BootstrapTest.start(directory, "stop\n"));
        String log = Files.readString(directory.resolve("logs/latest.log"));
        assertTrue(log.contains("Unable to start the server: Unable to open level 'world': " + levelDat + " is corrupt"), log);
        assertFalse(log.contains("Server started"));
        assertFalse(Files.exists(directory.resolve("levels/world/db")));
    }

    @Test
    void aLevelNameThatIsNotAFolderNameStopsTheStartNamingIt() throws IOException {
        assertEquals(0, BootstrapTest.start(directory, "stop\n"));
        Path global = directory.resolve("config/cloudburst-global.yml");
        // Adds a level whose ID contains a slash, which must be refused before anything is made on
        // disk.
        Files.writeString(global, Files.readString(global) + "  a/b:\n    dimension: nether\n");

        assertEquals(1, BootstrapTest.start(directory, "stop\n"));
        String log = Files.readString(directory.resolve("logs/latest.log"));
        assertTrue(log.contains("Unable to start the server: Level ID must be a single directory name: a/b"), log);
        assertFalse(Files.exists(directory.resolve("levels/a")));
    }
}
