/*
 * Whitelist record with a required UUID and an optional name, which must not be blank when
 * present.
 */
package org.dravavex.server.player;

import java.util.Objects;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;

public record UserWhiteListEntry(UUID uuid, @Nullable String name) implements StoredUserEntry {
    public UserWhiteListEntry {
        Objects.requireNonNull(uuid, "uuid");
        if (name != null && name.isBlank()) throw new IllegalArgumentException("Player name must not be blank");
    }
}
