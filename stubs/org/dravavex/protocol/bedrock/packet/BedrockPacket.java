// Stand-in for the protocol library's packet base type, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

/**
 * A packet the server sends to a client.
 */
public interface BedrockPacket {
}
