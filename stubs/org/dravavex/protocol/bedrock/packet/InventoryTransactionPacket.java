// Stand-in for the protocol library's inventory transaction packet, written for this project from the packets the server receives.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

/**
 * The player used its held item: on a block face, in the air, or on an entity.
 */
@Data
public class InventoryTransactionPacket implements BedrockPacket {
    private Action action;
    private Vector3i blockPosition;
    /**
     * The face clicked: 0 down, 1 up, 2 north, 3 south, 4 west, 5 east.
     */
    private int blockFace;
    private Vector3f clickPosition;
    private long runtimeEntityId;

    public enum Action {
        CLICK_BLOCK,
        CLICK_AIR,
        ATTACK
    }
}
