/*
 * Compiles the example plugin once into an in-memory map of jar entries; each test then writes
 * that map, sometimes changed, as jars into a temporary plugins folder and starts a real server on
 * it. Most tests start the server in this process and shut it down in a finally block, while the
 * dependency test runs BootstrapTest.start with a console "stop" and reads the log instead.
 * breakStairs triggers the plugin's drop event by placing and breaking a block as a player on the
 * server thread. section pulls a nested map out of a configuration so the codecs can decode it.
 */
package org.dravavex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.dravavex.api.Server;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.configuration.Configuration;
import org.dravavex.api.configuration.ConfigurationCodecRegistry;
import org.dravavex.api.event.block.BlockDropItemEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Difficulty;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.api.plugin.PluginConfiguration;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of plugins, run with the README's example plugin, built here from examples/plugin.
 */
class PluginsTest {

    private static final Path EXAMPLE = Path.of("examples/plugin");
    /**
     * Jar entry names, using forward slashes, mapped to their bytes; filled once by buildExample
     * and handed to jar by the tests, and the one test that adds an entry copies it first.
     */
    private static final Map<String, byte[]> EXAMPLE_JAR = new HashMap<>();

    @TempDir
    Path directory;

    /**
     * Runs once for the class; its own temporary folder receives the compiled classes, which are
     * read into EXAMPLE_JAR so every test reuses one compilation.
     */
    @BeforeAll
    static void buildExample(@TempDir Path classes) throws IOException {
        // The null streams make the compiler use System.in, System.out and System.err; compiling
        // against the test's own class path lets the plugin see the server API, and a result of 0
        // means it compiled.
        int compiled = ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "21", "-d", classes.toString(),
                "-cp", System.getProperty("java.class.path"), EXAMPLE.resolve("ExamplePlugin.java").toString());
        assertEquals(0, compiled);
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                // Names are made relative to the output folder and backslashes become slashes, so
                // entries match jar paths on Windows as well.
                EXAMPLE_JAR.put(classes.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
        }
        EXAMPLE_JAR.put("plugin.yml", Files.readAllBytes(EXAMPLE.resolve("plugin.yml")));
        EXAMPLE_JAR.put("config.yml", Files.readAllBytes(EXAMPLE.resolve("config.yml")));
    }

    @Test
    void aPluginInThePluginsFolderIsCreatedAtStartAndReceivesItsEvent() throws IOException {
        jar("example.jar", EXAMPLE_JAR);
        CloudServer server = start(directory);
        try {
            Path config = directory.resolve("plugins/example/config.yml");
            // The plugin counts starts in its saved config, so after the first start it reads 1.
            assertTrue(Files.readString(config).contains("starts: 1"));
            breakStairs(server);
            assertTrue(Files.readString(config).contains("last-drop:"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    void theDefaultConfigIsSavedReadWithTheJarsDefaultsAndKeptAcrossRestarts() throws IOException {
        jar("example.jar", EXAMPLE_JAR);
        // A server folder given as "dir/." once made every saveResource escape the data folder.
        start(directory.resolve(".")).shutdown();
        Path config = directory.resolve("plugins/example/config.yml");
        String saved = Files.readString(config);
        // The saved file must match the jar's config.yml character for character except the count,
        // so comments and key order survive the save.
        assertEquals(new String(EXAMPLE_JAR.get("config.yml"), StandardCharsets.UTF_8).replace("starts: 0", "starts: 1"), saved);

        // Drops the greeting line and adds an inline comment to the count, so the next start shows
        // whether a user's edit is kept and what a missing key reads as.
        Files.writeString(config, saved.replaceAll("greeting: .*\n", "").replace("starts: 1", "starts: 1 # edited"));
        CloudServer server = start(directory);
        try {
            String again = Files.readString(config);
            // The count rose to 2 with the edit intact, the jar's comment lines remain, and the
            // removed greeting is not written back.
            assertTrue(again.contains("starts: 2 # edited") && again.contains("# How many times") && !again.contains("greeting"), again);
            // Yet the greeting still reads as the jar's value, so defaults are supplied without
            // being saved.
            assertEquals("Hello from the example plugin", server.getPluginManager().getConfiguration("example").getConfig().get("greeting"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    void valuesWrittenThroughAPluginsConfigurationReadBackEqual() throws IOException {
        jar("example.jar", EXAMPLE_JAR);
        CloudServer server = start(directory);
        try {
            BlockDropItemEvent event = breakStairs(server);
            PluginConfiguration plugin = server.getPluginManager().getConfiguration("example");
            OfflinePlayer known = server.getOfflinePlayer(UUID.randomUUID());
            Configuration config = plugin.getConfig();
            // Values are stored in their encoded form from the config's codec registry; saving and
            // reloading means the reads below check what survived the round trip.
            config.set("owner", config.getCodecs().encode(known));
            config.set("colour", config.getCodecs().encode(new Color(10, 20, 30, 40)));
            plugin.saveConfig();
            plugin.reloadConfig();

            config = plugin.getConfig();
            ConfigurationCodecRegistry codecs = config.getCodecs();
            // Each decoded value must equal its original: the broken block's position and level,
            // its state, the first dropped item, and the player named Alex.
            assertEquals(Location.from(event.getBlock().getPosition(), event.getBlock().getLevel()),
                    codecs.decode(section(config, "last-drop.location"), Location.class));
            assertEquals(event.getBlockState(), codecs.decode(section(config, "last-drop.block"), BlockState.class));
            assertEquals(event.getItems().getFirst().getItem(), codecs.decode(section(config, "last-drop.item"), ItemStack.class));
            assertEquals(server.getOfflinePlayer("Alex"), codecs.decode(section(config, "last-drop.player"), OfflinePlayer.class));
            assertEquals(known, codecs.decode(section(config, "owner"), OfflinePlayer.class));
            assertEquals(new Color(10, 20, 30, 40), codecs.decode(section(config, "colour"), Color.class));

            // Renames the stored level to one that is not loaded, so decoding that location must
            // fail with a message naming it.
            config.set("last-drop.location.data.level", "nowhere");
            Exception unknown = assertThrows(IllegalArgumentException.class,
                    () -> codecs.decode(section(plugin.getConfig(), "last-drop.location"), Location.class));
            assertTrue(unknown.getMessage().contains("Location level is unavailable: nowhere"), unknown.getMessage());
        } finally {
            server.shutdown();
        }
    }

    @Test
    void aPluginsResourcesComeFromItsOwnJarOnly() throws IOException {
        Map<String, byte[]> entries = new HashMap<>(EXAMPLE_JAR);
        // The jar gets its own log4j2.xml; getResource must return that copy, while a name the jar
        // lacks, such as the global settings file, gives null.
        entries.put("log4j2.xml", "<Configuration/>".getBytes(StandardCharsets.UTF_8));
        jar("example.jar", entries);
        CloudServer server = start(directory);
        try (InputStream log4j = server.getPluginManager().getConfiguration("example").getResource("log4j2.xml")) {
            assertEquals("<Configuration/>", new String(log4j.readAllBytes(), StandardCharsets.UTF_8));
            assertNull(server.getPluginManager().getConfiguration("example").getResource("cloudburst-global.yml"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    void pluginsThatDependOnEachOtherAreRefusedAndTheServerStillStarts() throws IOException {
        jar("example.jar", EXAMPLE_JAR);
        // These jars hold only a descriptor: alpha and beta name each other, and gamma names
        // delta, which no jar provides.
        jar("alpha.jar", Map.of("plugin.yml", "name: alpha\nversion: 1\nmain: a.A\ndependencies: [beta]\n".getBytes(StandardCharsets.UTF_8)));
        jar("beta.jar", Map.of("plugin.yml", "name: beta\nversion: 1\nmain: b.B\ndependencies: [alpha]\n".getBytes(StandardCharsets.UTF_8)));
        jar("gamma.jar", Map.of("plugin.yml", "name: gamma\nversion: 1\nmain: c.C\ndependencies: [delta]\n".getBytes(StandardCharsets.UTF_8)));

        // A clean stop returns 0; the log must name both refused groups while example still loads
        // and the server starts.
        assertEquals(0, BootstrapTest.start(directory, "stop\n"));
        String log = Files.readString(directory.resolve("logs/latest.log"));
        assertTrue(log.contains("Skipping plugins [alpha, beta]: they depend on each other: alpha -> beta -> alpha"), log);
        assertTrue(log.contains("Skipping plugins [gamma]: gamma depends on delta, which is not installed"), log);
        assertTrue(log.contains("Loaded plugin example 1.0.0") && log.contains("Server started"), log);
    }

    @Test
    void aPluginReloadsTheSettingsAndSetsServerProperties() throws IOException {
        CloudServer server = start(directory);
        try {
            Server api = server.getInjector().getInstance(Server.class);
            Path defaults = directory.resolve("config/cloudburst-level-defaults.yml");
            // A changed level default applies on reload, with no restart.
            Files.writeString(defaults, Files.readString(defaults).replace("time-rate: 1.0", "time-rate: 2.0"));
            api.reload();
            assertEquals(2.0f, server.getDefaultLevel().getTimeRate());

            Path properties = directory.resolve("server.properties");
            Files.writeString(properties, Files.readString(properties).replace("max-players=20", "max-players=30"));
            // A changed max-players is refused on reload, with a message that it requires a
            // restart.
            Exception refused = assertThrows(IllegalArgumentException.class, api::reload);
            assertEquals("Invalid configuration " + properties + ": max-players = 30 requires a server restart", refused.getMessage());

            api.setMotd("A plugin's motd");
            // Each setter writes server.properties before returning; HARD is written as difficulty
            // 3.
            api.setDifficulty(Difficulty.HARD);
            api.setWhitelist(true);
            String written = Files.readString(properties);
            assertTrue(written.contains("motd=A plugin's motd\n") && written.contains("difficulty=3") && written.contains("white-list=true"), written);
        } finally {
            server.shutdown();
        }
    }

    private static CloudServer start(Path folder) {
        ServerFileLayout layout = TestServers.layout(folder);
        CloudServer server = new CloudServer(layout, ServerConfigurations.load(layout));
        server.start();
        return server;
    }

    /**
     * A player breaks a stairs block of a state other than the default; returns the drop event.
     */
    private static BlockDropItemEvent breakStairs(CloudServer server) {
        // The listener is registered before the break, and the list is read as soon as
        // runOnServerThread returns, which these tests rely on having run the task to its end.
        List<BlockDropItemEvent> events = new ArrayList<>();
        server.getEventManager().register(BlockDropItemEvent.class, events::add);
        server.runOnServerThread(() -> {
            CloudLevel level = server.getDefaultLevel();
            Vector3i position = Vector3i.from(3, 64, 3);
            level.setBlockState(position, BlockTypes.ACACIA_STAIRS.getStates().get(5));
            // The player's packet sink ignores everything sent to it; the name Alex is what the
            // codec test later finds through getOfflinePlayer.
            CloudPlayer player = new CloudPlayer(server, packet -> {
            }, UUID.randomUUID(), "Alex", Location.from(0, 64, 0, 0, 0, level));
            player.spawn();
            level.breakBlock(position, ItemStack.EMPTY, player, true);
        });
        assertEquals(1, events.size());
        assertFalse(events.getFirst().isCancelled());
        return events.getFirst();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Configuration config, String path) {
        // Fails with the path as the message when the value there is not a nested map.
        Object value = config.get(path);
        assertTrue(value instanceof Map, path);
        return (Map<String, Object>) value;
    }

    private void jar(String name, Map<String, byte[]> entries) throws IOException {
        Path file = directory.resolve("plugins").resolve(name);
        Files.createDirectories(file.getParent());
        // Resources close in reverse order, so the jar stream finishes its entries and directory
        // before the file stream closes.
        try (OutputStream out = Files.newOutputStream(file); JarOutputStream jar = new JarOutputStream(out)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                // putNextEntry closes the entry before it, so each entry needs no explicit close.
                jar.putNextEntry(new JarEntry(entry.getKey()));
                jar.write(entry.getValue());
            }
        }
    }
}
