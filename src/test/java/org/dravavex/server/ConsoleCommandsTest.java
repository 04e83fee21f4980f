/*
 * Exercises the ban, ban-ip, banlist, pardon and pardon-ip console commands. Each run starts the
 * server with BootstrapTest.start, types the given lines followed by stop, and reads back only the
 * part of logs/latest.log written by that run. Results are checked both in the replies and in
 * banned-players.json and banned-ips.json, which are parsed with Bootstrap.JSON_MAPPER. Name
 * lookups depend on a usercache.json written beforehand by cacheProfile. One test instead builds a
 * CloudServer directly, with a stub session, to ban an online player's address. Several runs can
 * share one folder, so the lists and the log carry over between them.
 */
package org.dravavex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.dravavex.api.level.Location;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.network.PlayerSession;
import org.dravavex.server.player.CloudPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tools.jackson.databind.JsonNode;

/**
 * The ban commands, typed at the console of the started server; replies are read from the log.
 */
class ConsoleCommandsTest {

    /**
     * Fixed ids let the uuid written to the cache be compared with the one stored in the ban
     * entry.
     */
    private static final UUID STEVE = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7");
    private static final UUID ALEX = UUID.fromString("ec561538-f3fd-461d-aff5-086b22154bce");

    @TempDir
    Path directory;

    @Test
    void banAddsAnEntryForAKnownNameAndRefusesUnknownAndBannedOnes() throws IOException {
        // The far-future expiry keeps this cache entry valid, so the name Steve resolves to STEVE.
        cacheProfile(STEVE, "Steve", "2999-01-01T00:00:00Z");

        // The second line differs only in case and must hit the existing ban. Nobody is in no
        // cache, so that name cannot be resolved.
        String log = console("ban Steve griefing", "ban steve", "ban Nobody");

        // single also asserts that the list has exactly one entry, so the ban that differs only in
        // case added nothing.
        JsonNode entry = single(list("banned-players.json"));
        assertEquals(STEVE.toString(), entry.get("uuid").asString());
        assertEquals("Steve", entry.get("name").asString());
        assertEquals("Console", entry.get("source").asString());
        assertEquals("griefing", entry.get("reason").asString());
        assertTrue(log.contains("Banned Steve: griefing"), log);
        assertTrue(log.contains("Nothing changed: steve is already banned"), log);
        assertTrue(log.contains("Player not found"), log);
    }

    @Test
    void banIpAddsAnAddressAndRefusesABannedOneOrAnUnknownTarget() throws IOException {
        // The IPv6 address is typed in upper case, and the third line repeats the first address.
        String log = console("ban-ip 192.0.2.7 spam", "ban-ip 2001:DB8::1", "ban-ip 192.0.2.7", "ban-ip Nobody");

        List<String> addresses = list("banned-ips.json").valueStream().map(entry -> entry.get("ip").asString()).toList();
        // The list and the log must both show the lower-case form of the IPv6 address.
        assertEquals(List.of("192.0.2.7", "2001:db8::1"), addresses);
        assertEquals("spam", list("banned-ips.json").get(0).get("reason").asString());
        assertTrue(log.contains("Banned IP address 192.0.2.7: spam"), log);
        // Without a reason, the default text is stored and printed.
        assertTrue(log.contains("Banned IP address 2001:db8::1: Banned by an operator."), log);
        assertTrue(log.contains("IP address is already banned: 192.0.2.7"), log);
        // Nobody is neither a valid address nor a cached name.
        assertTrue(log.contains("Invalid IP address or unknown player"), log);
    }

    @Test
    void banIpOfAnOnlinePlayersNameBansItsAddressAndKicksIt() throws IOException {
        ServerFileLayout layout = TestServers.layout(directory);
        CloudServer server = new CloudServer(layout, ServerConfigurations.load(layout));
        server.start();
        // A stub session that drops every packet and reports a fixed address, so a ban-ip by name
        // must resolve to 192.0.2.9.
        PlayerSession session = new PlayerSession() {
            @Override
            public void sendPacket(BedrockPacket packet) {
            }

            @Override
            public InetSocketAddress getAddress() {
                return new InetSocketAddress("192.0.2.9", 19132);
            }
        };
        CloudPlayer player = new CloudPlayer(server, session, ALEX, "Alex", Location.from(0, 64, 0, 0, 0, server.getDefaultLevel()));
        // Spawning happens on the server thread, before the command is dispatched.
        server.runOnServerThread(player::spawn);

        server.dispatchConsoleLine("ban-ip Alex");
        server.shutdown();

        assertEquals("192.0.2.9", single(list("banned-ips.json")).get("ip").asString());
        // isClosed confirms that the player was kicked.
        assertTrue(player.isClosed());
    }

    @Test
    void banlistPrintsBothListsOrTheOneAskedFor() throws IOException {
        cacheProfile(STEVE, "Steve", "2999-01-01T00:00:00Z");

        String log = console("ban Steve griefing", "ban-ip 192.0.2.7", "banlist", "banlist players", "banlist ips");

        // Player bans are printed by banlist and by banlist players, and IP bans by banlist and by
        // banlist ips, so each line appears twice.
        assertEquals(2, count(log, "There are 1 player bans:"));
        assertEquals(2, count(log, "Steve | Console | griefing"));
        assertEquals(2, count(log, "There are 1 IP bans:"));
        assertEquals(2, count(log, "192.0.2.7 | Console | Banned by an operator."));
    }

    @Test
    void pardonsRemoveEntriesAndRefuseUnknownTargets() throws IOException {
        cacheProfile(STEVE, "Steve", "2999-01-01T00:00:00Z");

        String log = console("ban Steve", "ban-ip 192.0.2.7", "pardon Steve", "pardon Steve", "pardon Nobody",
                "pardon-ip 192.0.2.7", "pardon-ip 192.0.2.8", "pardon-ip nonsense");

        assertTrue(list("banned-players.json").isEmpty());
        assertTrue(list("banned-ips.json").isEmpty());
        assertTrue(log.contains("Unbanned Steve"), log);
        assertTrue(log.contains("Nothing changed: Steve is not banned or is unknown"), log);
        assertTrue(log.contains("Nothing changed: Nobody is not banned or is unknown"), log);
        assertTrue(log.contains("Unbanned IP address 192.0.2.7"), log);
        assertTrue(log.contains("IP address is not banned: 192.0.2.8"), log);
        // Either line ending is accepted, whatever separator the log uses. Requiring the ending
        // also rules out a longer message that starts with the same words.
        assertTrue(log.contains("Invalid IP address\n") || log.contains("Invalid IP address\r\n"), log);
    }

    @Test
    void aMistypedOrUnknownCommandGetsAnErrorAndTheConsoleGoesOn() throws IOException {
        // bna is not a command, a bare ban lacks its target, and everyone is not a valid banlist
        // argument. The last line shows the console still answers afterwards.
        String log = console("bna Steve", "ban", "banlist everyone", "ban Nobody");

        assertTrue(log.contains("Unknown command: bna"), log);
        // Position 3 falls right after ban, at the end of the typed text. In the next message,
        // position 8 follows banlist and its space.
        assertTrue(log.contains("Unknown or incomplete command at position 3: ban<--[HERE]"), log);
        assertTrue(log.contains("Incorrect argument for command at position 8: banlist <--[HERE]"), log);
        assertTrue(log.contains("Player not found"), log);
    }

    @Test
    void theListsSurviveARestartAndABrokenListStopsTheStart() throws IOException {
        cacheProfile(STEVE, "Steve", "2999-01-01T00:00:00Z");
        // The bans from this run must be read back from disk by the next run's banlist.
        console("ban Steve griefing", "ban-ip 192.0.2.7");

        String log = console("banlist");
        assertTrue(log.contains("Steve | Console | griefing"), log);
        assertTrue(log.contains("192.0.2.7 | Console | Banned by an operator."), log);

        // Cuts the JSON off mid-object so the next start cannot parse the IP list.
        Files.writeString(directory.resolve("banned-ips.json"), "[{\"ip\": \"192.0.2.7\",");
        // The log size is taken before the failing start so that only that start's lines are
        // checked.
        long written = Files.size(directory.resolve("logs/latest.log"));
        assertEquals(1, BootstrapTest.start(directory, "stop\n"));
        String refused = logSince(written);
        assertTrue(refused.contains("Unable to start the server: Unable to read " + directory.resolve("banned-ips.json")), refused);
        assertFalse(refused.contains("Server started"), refused);
    }

    @Test
    void aBannedPlayerWhoseCacheEntryExpiredIsStillNamedAndPardonedByName() throws IOException {
        // The 2000 expiry has passed, so the cache entry no longer names Alex. The ban entry's own
        // name must then serve both the listing and the lower-case pardon.
        cacheProfile(ALEX, "Alex", "2000-01-01T00:00:00Z");
        Files.writeString(directory.resolve("banned-players.json"), """
                [{"uuid": "%s", "name": "Alex", "created": "2024-01-01T00:00:00Z", "source": "Console",
                  "expires": null, "reason": "griefing"}]""".formatted(ALEX));

        String log = console("banlist players", "pardon alex");

        assertTrue(log.contains("Alex | Console | griefing"), log);
        assertTrue(log.contains("Unbanned Alex"), log);
        assertTrue(list("banned-players.json").isEmpty());
    }

    private void cacheProfile(UUID uuid, String name, String expiresOn) throws IOException {
        // The cache holds a single entry, and each call replaces the whole file.
        Files.writeString(directory.resolve("usercache.json"),
                "[{\"uuid\": \"%s\", \"name\": \"%s\", \"expiresOn\": \"%s\"}]".formatted(uuid, name, expiresOn));
    }

    // Starts the server, types the lines and stop, and returns the log of that run.
    private String console(String... lines) throws IOException {
        Path log = directory.resolve("logs/latest.log");
        // On the first run of a test no log exists yet, so the whole log is returned.
        long written = Files.exists(log) ? Files.size(log) : 0;
        // stop is appended after the joined lines so the run ends only after every command has
        // been typed. Exit code 0 is required.
        assertEquals(0, BootstrapTest.start(directory, String.join("\n", lines) + "\nstop\n"));
        return logSince(written);
    }

    // Within one JVM, later runs in the same folder append to the log instead of starting it anew.
    private String logSince(long offset) throws IOException {
        byte[] log = Files.readAllBytes(directory.resolve("logs/latest.log"));
        // The offset is a byte count, the log's size after an earlier run, so decoding starts on a
        // character boundary.
        return new String(log, (int) offset, log.length - (int) offset, StandardCharsets.UTF_8);
    }

    private JsonNode list(String file) throws IOException {
        // Parses the whole file as a tree. A ban list is expected to be a JSON array.
        return Bootstrap.JSON_MAPPER.readTree(Files.readString(directory.resolve(file)));
    }

    private static JsonNode single(JsonNode list) {
        // The list's text serves as the failure message, so any extra stored entries show up.
        assertEquals(1, list.size(), list.toString());
        return list.get(0);
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty strings, so a text that ends with the part still
        // counts it. For example, "x|y|" split on "|" gives 3 parts, hence 2 matches.
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
