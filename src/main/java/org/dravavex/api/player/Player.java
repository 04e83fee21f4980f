package org.dravavex.api.player;

import java.net.InetSocketAddress;

import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.command.CommandSender;

/**
 * A player connected to the server.
 */
public interface Player extends CommandSender {

    /**
     * The player's remote address, or null when it has none.
     */
    @Nullable
    InetSocketAddress getAddress();

    void kick(Component message, KickReason reason);

    /**
     * Whether the server's operator list holds the player.
     */
    boolean isOp();

    /**
     * There is no permission system: an operator holds every permission, other players none.
     */
    @Override
    default boolean hasPermission(String permission) {
        return isOp();
    }
}
