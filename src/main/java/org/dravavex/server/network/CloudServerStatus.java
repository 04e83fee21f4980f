/*
 * Bundles server status values, such as the message of the day, player counts and mode flags, into
 * one record.
 */
package org.dravavex.server.network;

import net.kyori.adventure.text.Component;

import org.dravavex.api.player.GameMode;

public record CloudServerStatus(
        Component motd,
        String levelName,
        GameMode gameMode,
        int playerCount,
        int maxPlayerCount,
        boolean hardcore,
        boolean onlineAuth
) {
}
