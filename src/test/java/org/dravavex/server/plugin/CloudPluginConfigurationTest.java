/*
 * Checks that a plugin configuration refuses resource paths that are empty, absolute, or that
 * climb out with .. through either separator, for both reading and saving, and that refused saves
 * create no folders. A name that only starts with dots is still allowed, and a real bundled
 * resource is saved into the data folder byte for byte.
 */
package org.dravavex.server.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dravavex.server.CloudServer;
import org.dravavex.server.configuration.file.YamlConfigurationLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CloudPluginConfigurationTest {

    @TempDir
    Path directory;

    @Test
    void resourcePathsMustStayInsideThePluginAndItsDataFolder() throws IOException {
        // The data folder is named through "." as a server folder given as "." names it.
        Path dataFolder = directory.resolve("./plugins/example");
        CloudPluginConfiguration plugin = new CloudPluginConfiguration(new YamlConfigurationLoader(), CloudServer.class, dataFolder);

        for (String path : new String[]{"", "../secret.yml", "a/../../secret.yml", "a\\..\\..\\secret.yml", "/etc/passwd"}) {
            assertThrows(IllegalArgumentException.class, () -> plugin.getResource(path), path);
            assertThrows(IllegalArgumentException.class, () -> plugin.saveResource(path, true), path);
        }
        assertFalse(Files.exists(directory.resolve("plugins")));
        // This name is not a parent reference, so it is looked up; no such resource exists, so the
        // result is null instead of an exception.
        assertNull(plugin.getResource("..missing.yml"));

        plugin.saveResource("log4j2.xml", false);
        try (InputStream bundled = CloudServer.class.getResourceAsStream("/log4j2.xml")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(directory.resolve("plugins/example/log4j2.xml")));
        }
    }
}
