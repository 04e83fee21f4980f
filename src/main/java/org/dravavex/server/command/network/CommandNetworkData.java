package org.dravavex.server.command.network;

/**
 * Flags a command carries in the command list sent to clients.
 */
public enum CommandNetworkData {
    /**
     * The command may be used even where cheats are disabled.
     */
    NOT_CHEAT
}
