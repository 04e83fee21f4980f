// Stand-in for the protocol library's move player packet, written for this project from the packets the server receives.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;

/**
 * The client's player moved to a position.
 */
@Data
public class MovePlayerPacket implements BedrockPacket {
    private Vector3f position;
}
