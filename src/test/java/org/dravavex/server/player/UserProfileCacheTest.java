/*
 * Tests the user profile cache's expiry and the order it saves in, using a settable clock so time
 * moves only when a test sets it, with each cache file in a temporary folder. One test looks up a
 * profile by id and by name on both sides of the moment it expires. The other closes a cache to
 * write the file, reads the names back from the JSON, and then reopens the file to see what is
 * loaded.
 */
package org.dravavex.server.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.dravavex.server.Bootstrap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserProfileCacheTest {

    private static final UUID ALEX = UUID.fromString("ec561538-f3fd-461d-aff5-086b22154bce");
    private static final UUID BOB = UUID.fromString("0d5d1ba1-3c38-4f4e-9d43-24c2bb2b1c1e");
    private static final UUID CARL = UUID.fromString("5a8f2b58-1b0e-4d55-a6c3-1f5e7d1c6f10");

    @TempDir
    Path directory;

    @Test
    void aProfileExpiresOneMonthAfterItWasAdded() {
        MutableClock clock = new MutableClock(Instant.parse("2025-01-31T12:00:00Z"));
        // Adding on the last day of a longer month checks that one month later falls on the last
        // day of the shorter one: the profile is found one second before that moment and is gone
        // at it. Lookup by name ignores case.
        try (UserProfileCache cache = new UserProfileCache(directory.resolve("usercache.json"), 10, true, clock)) {
            cache.add(ALEX, "Alex");

            clock.now = Instant.parse("2025-02-28T11:59:59Z");
            assertEquals(Optional.of(ALEX), cache.find("alex"));
            clock.now = Instant.parse("2025-02-28T12:00:00Z");
            assertEquals(Optional.empty(), cache.find(ALEX));
            assertEquals(Optional.empty(), cache.find("Alex"));
        }
    }

    @Test
    void theMostRecentlyUsedProfilesAreSavedFirstUpToTheLimitAndReadBackInThatOrder() throws IOException {
        Path file = directory.resolve("usercache.json");
        MutableClock clock = new MutableClock(Instant.parse("2025-01-01T00:00:00Z"));
        // Limit 2: of three profiles added, the first is looked up last and so becomes the most
        // recent. The file keeps it and then the newest add, and drops the middle one.
        try (UserProfileCache cache = new UserProfileCache(file, 2, true, clock)) {
            cache.add(ALEX, "Alex");
            cache.add(BOB, "Bob");
            cache.add(CARL, "Carl");
            cache.find(ALEX);
        }
        assertEquals(List.of("Alex", "Carl"), names(file));

        // On reload the dropped profile is missing; adding it again puts it first and pushes the
        // older of the two loaded profiles out.
        try (UserProfileCache cache = new UserProfileCache(file, 2, true, clock)) {
            assertTrue(cache.find(BOB).isEmpty());
            cache.add(BOB, "Bob");
        }
        assertEquals(List.of("Bob", "Alex"), names(file));
    }

    private static List<String> names(Path file) throws IOException {
        return Bootstrap.JSON_MAPPER.readTree(Files.readString(file)).valueStream()
                .map(entry -> entry.get("name").asString())
                .toList();
    }

    /**
     * A clock whose instant is whatever the test last put in now, in UTC.
     */
    private static final class MutableClock extends Clock {

        private Instant now;

        MutableClock(Instant now) {
            this.now = now;
        }

        @Override
        public Instant instant() {
            return this.now;
        }

        @Override
        public ZoneId getZone() {
            return ZoneOffset.UTC;
        }

        @Override
        public Clock withZone(ZoneId zone) {
            throw new UnsupportedOperationException();
        }
    }
}
