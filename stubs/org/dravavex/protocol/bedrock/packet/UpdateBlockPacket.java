// Stand-in for the protocol library's update block packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3i;

/**
 * Changes one block layer at a position; the block is given by its runtime id.
 */
@Data
public class UpdateBlockPacket implements BedrockPacket {
    private Vector3i blockPosition;
    private int runtimeId;
    private int dataLayer;
}
