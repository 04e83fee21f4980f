// Stand-in for the protocol library's add player packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import java.util.UUID;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;

/**
 * Shows another player to the client.
 */
@Data
public class AddPlayerPacket implements BedrockPacket {
    private UUID uuid;
    private String username;
    private long uniqueEntityId;
    private long runtimeEntityId;
    private Vector3f position;
    private Vector3f motion;
    private float yaw;
    private float pitch;
}
