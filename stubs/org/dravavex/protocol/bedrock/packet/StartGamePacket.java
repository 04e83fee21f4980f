// Stand-in for the protocol library's start game packet, written for this project from the packets the server sends.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;

/**
 * Tells a client that logged in which level it plays in, where, and as which entity.
 */
@Data
public class StartGamePacket implements BedrockPacket {
    private long uniqueEntityId;
    private long runtimeEntityId;
    private String playerGameType;
    private Vector3f playerPosition;
    private float yaw;
    private float pitch;
    private String levelName;
    private int dimensionId;
}
