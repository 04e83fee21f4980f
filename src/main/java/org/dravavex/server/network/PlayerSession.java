package org.dravavex.server.network;

import java.net.InetSocketAddress;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;

/**
 * A player's connection, as far as the server sends to it.
 */
@FunctionalInterface
public interface PlayerSession {

    void sendPacket(BedrockPacket packet);

    /**
     * The address the player connects from, or null when it isn't known.
     */
    default @Nullable InetSocketAddress getAddress() {
        return null;
    }
}
