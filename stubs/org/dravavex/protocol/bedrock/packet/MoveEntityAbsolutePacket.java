// Stand-in for the protocol library's move entity absolute packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;

/**
 * Moves an entity to a position.
 */
@Data
public class MoveEntityAbsolutePacket implements BedrockPacket {
    private long runtimeEntityId;
    private Vector3f position;
    private boolean onGround;
}
