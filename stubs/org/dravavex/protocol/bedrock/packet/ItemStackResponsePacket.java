// Stand-in for the protocol library's item stack response packet, written for this project.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * Whether the server carried out the client's request of the id.
 */
@Data
public class ItemStackResponsePacket implements BedrockPacket {
    private int requestId;
    private boolean success;
}
