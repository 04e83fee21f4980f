package org.dravavex.server.network;

import java.net.InetSocketAddress;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.player.KickReason;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;

/**
 * A player's connection: the packets the server sends the player go to it.
 */
@FunctionalInterface
public interface PlayerSession {

    /**
     * The one abstract method, so a lambda can serve as a session.
     */
    void sendPacket(BedrockPacket packet);

    /**
     * The address the player connects from, or null when it isn't known.
     */
    default @Nullable InetSocketAddress getAddress() {
        // Sessions that don't override this give no address.
        return null;
    }

    /**
     * Tells the client why, then closes the connection.
     */
    default void disconnect(KickReason reason, String message) {
    }
}
