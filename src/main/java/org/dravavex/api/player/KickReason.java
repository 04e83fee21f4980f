package org.dravavex.api.player;

/**
 * Why a player was disconnected by the server, or refused when it logged in.
 */
public enum KickReason {
    /**
     * The reason goes with the message given to Player.kick.
     */
    PLAYER_BANNED,
    IP_BANNED,
    NOT_WHITELISTED,
    SERVER_FULL
}
