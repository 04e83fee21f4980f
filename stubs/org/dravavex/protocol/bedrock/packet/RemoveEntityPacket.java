// Stand-in for the protocol library's remove entity packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * Removes an entity from the client.
 */
@Data
public class RemoveEntityPacket implements BedrockPacket {
    private long uniqueEntityId;
}
