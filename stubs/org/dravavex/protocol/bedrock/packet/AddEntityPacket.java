// Stand-in for the protocol library's add entity packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;

/**
 * Shows an entity to the client.
 */
@Data
public class AddEntityPacket implements BedrockPacket {
    private long uniqueEntityId;
    private long runtimeEntityId;
    private String identifier;
    private Vector3f position;
    private Vector3f motion;
    private float yaw;
    private float pitch;
}
