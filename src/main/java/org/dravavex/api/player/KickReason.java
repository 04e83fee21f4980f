package org.dravavex.api.player;

/**
 * Why a player was disconnected by the server.
 */
public enum KickReason {
    PLAYER_BANNED,
    IP_BANNED
}
