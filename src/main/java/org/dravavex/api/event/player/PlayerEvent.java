/*
 * Holds the one player each player event is about, set at construction and never null; only
 * subclasses implementing Cancellable may be cancelled.
 */
package org.dravavex.api.event.player;

import java.util.Objects;

import org.dravavex.api.event.Event;
import org.dravavex.api.player.Player;

/**
 * An event about one player.
 */
public abstract class PlayerEvent extends Event {

    private final Player player;

    protected PlayerEvent(Player player) {
        // A null player throws NullPointerException naming "player", before any subclass field is
        // set.
        this.player = Objects.requireNonNull(player, "player");
    }

    public Player getPlayer() {
        return this.player;
    }
}
