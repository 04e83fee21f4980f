// Stand-in for the protocol library's packet base type, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

/**
 * A packet between the server and a client; the stand-in transport carries it as a serialized
 * object.
 */
public interface BedrockPacket extends java.io.Serializable {
}
