// Stand-in for the protocol library's block entity data packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;

/**
 * Sends a block entity's client data.
 */
@Data
public class BlockEntityDataPacket implements BedrockPacket {
    private Vector3i blockPosition;
    private NbtMap data;
}
