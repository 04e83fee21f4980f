// Stand-in for the protocol library's locked map copy packet, written for this project.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * The client shows a locked copy of a map in a cartography table's result slot, under a new id,
 * and asks for its pixels.
 */
@Data
public class MapCreateLockedCopyPacket implements BedrockPacket {
    private long originalMapId;
    private long newMapId;
}
