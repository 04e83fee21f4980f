// Stand-in for the protocol library's container close packet, written for this project.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * Closes a window: the client asks for it, and the server confirms it.
 */
@Data
public class ContainerClosePacket implements BedrockPacket {
    private int id;
}
