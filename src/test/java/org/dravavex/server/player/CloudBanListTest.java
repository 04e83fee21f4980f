/*
 * Checks that an IP ban list treats an entry whose expiry has passed as inactive, leaving it out
 * of both the ban check and the listing, while the entry is still written to the list's file.
 */
package org.dravavex.server.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.net.InetAddresses;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.dravavex.api.ban.BanEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CloudBanListTest {

    @TempDir
    Path directory;

    @Test
    void anExpiredBanIsNeitherReportedNorListedButStaysInTheFile() throws IOException {
        Path file = directory.resolve("banned-ips.json");
        InetAddress expired = InetAddresses.forString("192.0.2.1");
        InetAddress current = InetAddresses.forString("192.0.2.2");
        IpBanList bans = new IpBanList(file);

        // One ban expired a second ago and the other lasts an hour, so only the second is active.
        bans.addBan(expired, "spam", Instant.now().minusSeconds(1), "Console");
        bans.addBan(current, "spam", Instant.now().plusSeconds(3600), "Console");

        assertFalse(bans.isBanned(expired));
        assertTrue(bans.isBanned(current));
        assertEquals(List.of(current), bans.getBanEntries().stream().map(BanEntry::target).toList());
        // The file still holds the expired address, so expiry filters what is read rather than
        // removing the entry.
        assertTrue(Files.readString(file).contains("192.0.2.1"));
    }
}
