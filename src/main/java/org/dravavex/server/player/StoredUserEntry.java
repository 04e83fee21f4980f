package org.dravavex.server.player;

import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * An entry in one of the server's uuid-keyed stored lists.
 */
public interface StoredUserEntry {

    /**
     * @return the uuid of the user this entry applies to
     */
    UUID uuid();

    /**
     * The last known username of the user this entry applies to.
     *
     * @return the user's username, or {@code null} if it could not be determined
     */
    @Nullable
    String name();
}
