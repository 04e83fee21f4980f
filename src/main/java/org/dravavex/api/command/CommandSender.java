package org.dravavex.api.command;

import net.kyori.adventure.text.Component;

import org.dravavex.api.Server;

/**
 * Someone who runs commands and reads their replies: the console or a player.
 */
public interface CommandSender {

    /**
     * The server the sender is on, used to reach its online players and console.
     */
    Server getServer();

    /**
     * The name shown for the sender, and recorded as the source of what its commands do.
     */
    String getName();

    boolean hasPermission(String permission);

    void sendMessage(Component message);
}
