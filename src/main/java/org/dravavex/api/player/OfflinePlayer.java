package org.dravavex.api.player;

import java.util.Optional;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A player known to the server, online or not.
 */
public interface OfflinePlayer {

    /**
     * The account id, or null for a name the server has never seen.
     */
    @Nullable
    UUID getUniqueId();

    /**
     * May be null; a non-null id does not by itself promise a name.
     */
    @Nullable
    String getName();

    /**
     * The player, when it is online now.
     */
    Optional<? extends Player> getPlayer();
}
