/*
 * Starts a real server in a temporary directory and drives connections through the text-command
 * client to check status, login, refusals and their order, the login timeout, saved player data
 * with backup recovery, block updates and command permissions, and resending chunks. A field holds
 * the started server so the after-each hook can shut it down, and each test calls start itself,
 * sometimes after editing configuration files. One helper logs in and waits for the time packet
 * that ends joining; the other attempts a login and returns the disconnect line.
 */
package org.dravavex.server.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Set;
import java.util.UUID;

import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.TestServers;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.player.ServerOpListEntry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Players that connect through the stand-in client to a started server.
 */
class PlayerConnectionTest {

    private static final UUID STEVE = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7");
    private static final UUID ALEX = UUID.fromString("ec561538-f3fd-461d-aff5-086b22154bce");

    @TempDir
    Path directory;
    /**
     * Null until start runs; stop then skips shutdown.
     */
    private CloudServer server;

    private CloudServer start() {
        ServerFileLayout layout = TestServers.layout(directory);
        server = new CloudServer(layout, ServerConfigurations.load(layout));
        server.start();
        return server;
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.shutdown();
        }
    }

    private TestClient login(String name, UUID uuid) {
        TestClient client = new TestClient(server);
        client.send("login " + name + " " + uuid);
        // SetTimePacket arrives after the start-game and rules packets, so the player has joined
        // when this returns.
        client.await("SetTimePacket");
        return client;
    }

    private String refusal(String name, UUID uuid) {
        try (TestClient client = new TestClient(server)) {
            client.send("login " + name + " " + uuid);
            String disconnect = client.await("DisconnectPacket");
            // Waits for the server to close the connection before the client is closed and the
            // refusal returned.
            client.await("Disconnected");
            return disconnect;
        }
    }

    @Test
    void aPlayerIsSentItsSpawnChunksTimeAndRulesAndABanAtTheConsoleKicksIt() {
        start();
        try (TestClient client = new TestClient(server)) {
            client.send("status");
            assertEquals("StatusResponsePacket(motd=Dravavex Server, levelName=world, gameMode=SURVIVAL, playerCount=0, maxPlayerCount=20,"
                    + " hardcore=false, onlineAuth=true)", client.await("StatusResponsePacket"));
            client.send("login Steve " + STEVE);
            assertTrue(client.await("StartGamePacket").contains("playerPosition=Vector3f[x=0.5, y=64.0, z=0.5]"));
            client.await("GameRulesChangedPacket");
            client.await("SetTimePacket");
            // By the time the time packet is read, 25 chunk packets have arrived.
            assertEquals(25, client.count("LevelChunkPacket"));
            assertEquals(Set.of(STEVE), server.getOnlinePlayers().keySet());

            server.dispatchConsoleLine("ban Steve griefing");
            // A console ban kicks the online player, with the ban reason as the kick message.
            assertEquals("DisconnectPacket(reason=PLAYER_BANNED, kickMessage=griefing)", client.await("DisconnectPacket"));
            client.await("Disconnected");
            assertTrue(server.getOnlinePlayers().isEmpty());
        }
    }

    @Test
    void eachRefusalHasItsReasonAndAnOperatorPassesTheLimit() throws IOException {
        // Appending max-players=1 before start lets a single player fill the server.
        Files.writeString(TestServers.layout(directory).properties(), "max-players=1\n", StandardOpenOption.APPEND);
        start();
        // The client connects from the loopback address, so banning it refuses the login.
        server.getIpBanList().addBan(InetAddress.getLoopbackAddress(), "spam", null, null);
        assertEquals("DisconnectPacket(reason=IP_BANNED, kickMessage=Your IP address is banned from this server: spam)", refusal("Steve", STEVE));
        server.getIpBanList().pardon(InetAddress.getLoopbackAddress());
        server.getPlayerBanList().addBan(STEVE, "griefing", null, null);
        assertEquals("DisconnectPacket(reason=PLAYER_BANNED, kickMessage=You are banned from this server: griefing)", refusal("Steve", STEVE));
        server.getPlayerBanList().pardon(STEVE);
        server.getConfigurations().setWhitelist(true);
        assertEquals("DisconnectPacket(reason=NOT_WHITELISTED, kickMessage=You are not white-listed on this server)", refusal("Steve", STEVE));
        server.getConfigurations().setWhitelist(false);

        try (TestClient steve = login("Steve", STEVE)) {
            // With Steve online the limit of one is reached, so Alex is refused until he is made
            // an operator.
            assertEquals("DisconnectPacket(reason=SERVER_FULL, kickMessage=The server is full)", refusal("Alex", ALEX));
            server.getOperators().add(new ServerOpListEntry(ALEX, "Alex", true));
            try (TestClient alex = login("Alex", ALEX)) {
                assertEquals(Set.of(STEVE, ALEX), server.getOnlinePlayers().keySet());
            }
        }
    }

    @Test
    void theAdmissionChecksRunInOrder() {
        start();
        server.getIpBanList().addBan(InetAddress.getLoopbackAddress(), "spam", null, null);
        server.getPlayerBanList().addBan(STEVE, "griefing", null, null);
        server.getConfigurations().setWhitelist(true);
        // With all three refusals in place the IP ban is reported first, and once it is pardoned
        // the player ban comes next, ahead of the whitelist.
        assertTrue(refusal("Steve", STEVE).contains("reason=IP_BANNED"));
        server.getIpBanList().pardon(InetAddress.getLoopbackAddress());
        assertTrue(refusal("Steve", STEVE).contains("reason=PLAYER_BANNED"));
    }

    @Test
    void aConnectionThatDoesNotLogInIsClosedAfterTheTimeout() throws IOException {
        Path global = directory.resolve("config/cloudburst-global.yml");
        // Loading writes the global file that the next line reads and edits down to a one-second
        // login timeout.
        ServerConfigurations.load(TestServers.layout(directory));
        Files.writeString(global, Files.readString(global).replace("login-timeout: 30", "login-timeout: 1"));
        start();
        try (TestClient client = new TestClient(server)) {
            long started = System.nanoTime();
            client.await("Disconnected");
            // At least 0.9 seconds must pass, which allows for timer slack below one second.
            assertTrue(System.nanoTime() - started >= 900_000_000L);
        }
    }

    @Test
    void thePositionAndInventoryComeBackAndACorruptFileIsRecoveredFromItsBackup() throws IOException {
        start();
        try (TestClient client = login("Steve", STEVE)) {
            client.send("move 10.5 64 12.5");
            // Waiting for the move to be echoed makes sure the server has the new position before
            // the inventory change and the close.
            client.await("MoveEntityAbsolutePacket");
            server.runOnServerThread(() -> server.getOnlinePlayers().get(STEVE).getInventory().setItem(3, ItemStack.from(ItemTypes.STONE, 5)));
        }
        // Session 0 checks a normal reload, and session 1 checks the reload after the main file is
        // overwritten.
        for (int session = 0; session < 2; session++) {
            // The player must be gone from the server before the next login.
            awaitOffline();
            try (TestClient client = login("Steve", STEVE)) {
                assertTrue(client.line("StartGamePacket").contains("playerPosition=Vector3f[x=10.5, y=64.0, z=12.5]"));
                assertEquals(ItemStack.from(ItemTypes.STONE, 5), server.getOnlinePlayers().get(STEVE).getInventory().getItem(3));
            }
            if (session == 0) {
                // The second save kept the first one as its backup, which the next login reads.
                awaitOffline();
                // Three bytes cannot be read as player data, so the next login must fall back to
                // the backup.
                Files.write(server.getLayout().playerData("world").resolve(STEVE + ".dat"), new byte[]{1, 2, 3});
            }
        }
    }

    @Test
    void anotherPlayerIsSentABlockAnOperatorChangesAndOtherPlayersMayNotRunCommands() {
        start();
        // Only Alex is an operator.
        server.getOperators().add(new ServerOpListEntry(ALEX, "Alex", false));
        try (TestClient steve = login("Steve", STEVE); TestClient alex = login("Alex", ALEX)) {
            steve.send("command setblock 3 64 3 minecraft:stone");
            assertEquals("TextPacket(message=You do not have permission to use this command)", steve.await("TextPacket"));
            alex.send("command setblock 3 64 3 minecraft:stone");
            // Steve, who did not run the command, is sent the block Alex placed.
            assertTrue(steve.await("UpdateBlockPacket").contains("blockPosition=Vector3i[x=3, y=64, z=3]"));
        }
    }

    @Test
    void aChunkThatComesBackIntoViewIsSentAgain() {
        start();
        try (TestClient client = login("Steve", STEVE)) {
            client.send("move 100.5 64 100.5");
            client.await("LevelChunkPacket(chunkX=8, chunkZ=8,");
            // The move away takes the spawn chunk out of view, so coming back must send chunk 0, 0
            // again.
            client.send("move 0.5 64 0.5");
            client.await("LevelChunkPacket(chunkX=0, chunkZ=0,");
        }
    }

    private void awaitOffline() {
        // Spins for up to ten seconds until the server lists no players, failing the test if that
        // time runs out.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!server.getOnlinePlayers().isEmpty()) {
            assertTrue(System.nanoTime() < deadline);
            Thread.onSpinWait();
        }
    }
}
