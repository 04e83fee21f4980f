package org.dravavex.server.player;

import java.util.Objects;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A single entry in the operator list.
 *
 * @param uuid                the operator's uuid
 * @param name                the operator's last known username
 * @param bypassesPlayerLimit {@code true} if the operator bypasses the maximum player count
 */
public record ServerOpListEntry(UUID uuid, @Nullable String name, boolean bypassesPlayerLimit) implements StoredUserEntry {

    /**
     * Creates an operator entry.
     *
     * @param uuid                the operator's uuid
     * @param name                the operator's last known username
     * @param bypassesPlayerLimit {@code true} if the operator bypasses the maximum player count
     */
    public ServerOpListEntry {
        // A null name is allowed because the username may be unknown, but an empty or whitespace
        // name is rejected so that a known name is always meaningful.
        Objects.requireNonNull(uuid, "uuid");
        if (name != null && name.isBlank()) {
            throw new IllegalArgumentException("Player name must not be blank");
        }
    }
}
