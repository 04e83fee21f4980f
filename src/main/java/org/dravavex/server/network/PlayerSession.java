package org.dravavex.server.network;

import org.dravavex.protocol.bedrock.packet.BedrockPacket;

/**
 * A player's connection, as far as the server sends to it.
 */
@FunctionalInterface
public interface PlayerSession {

    void sendPacket(BedrockPacket packet);
}
