package org.dravavex.server.player;

import java.util.Optional;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.Server;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.api.player.Player;

/**
 * A player as the server knows it from its lists: an id (null for a name never seen) and the last
 * known name.
 */
public record CloudOfflinePlayer(Server server, @Nullable UUID uniqueId, @Nullable String name) implements OfflinePlayer {

    @Override
    public @Nullable UUID getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public @Nullable String getName() {
        return this.name;
    }

    @Override
    public Optional<? extends Player> getPlayer() {
        // Empty for a name never seen, and when no online player has the id.
        return this.uniqueId == null ? Optional.empty() : Optional.ofNullable(this.server.getOnlinePlayers().get(this.uniqueId));
    }
}
