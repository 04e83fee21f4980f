package org.dravavex.api.ban;

import java.time.Instant;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * One ban: its target, when and by whom it was made, when it ends (never when null) and why.
 */
public record BanEntry<T>(T target, Instant created, String source, @Nullable Instant expiration, String reason) {

    /**
     * A ban ends at its expiration instant: from then on it is expired.
     */
    public boolean isExpired() {
        // At the expiration instant itself the ban already counts as expired; a null expiration
        // never expires.
        return expiration != null && !Instant.now().isBefore(expiration);
    }
}
