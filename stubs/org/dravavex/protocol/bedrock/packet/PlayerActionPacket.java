// Stand-in for the protocol library's player action packet, written for this project from the packets the server receives.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3i;

/**
 * The player started or finished breaking the block at a position, from the given face.
 */
@Data
public class PlayerActionPacket implements BedrockPacket {
    private Action action;
    private Vector3i blockPosition;
    private int face;

    public enum Action {
        START_BREAK,
        FINISH_BREAK
    }
}
