// Stand-in for the protocol library's container open packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.inventory.ContainerType;

/**
 * Opens a window on the client, at the block it belongs to, or for the entity (-1 for none).
 */
@Data
public class ContainerOpenPacket implements BedrockPacket {
    private int id;
    private ContainerType type;
    private Vector3i blockPosition;
    private long uniqueEntityId = -1;
}
