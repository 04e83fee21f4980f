// Stand-in for the protocol library's level event packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;

/**
 * A level event such as a block breaking or plants growing, played at a position.
 */
@Data
public class LevelEventPacket implements BedrockPacket {
    private int type;
    private Vector3f position;
    private int data;
}
