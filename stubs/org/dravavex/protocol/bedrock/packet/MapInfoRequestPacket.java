// Stand-in for the protocol library's map info request packet, written for this project.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * The client asks for the whole of a map it holds.
 */
@Data
public class MapInfoRequestPacket implements BedrockPacket {
    private long uniqueMapId;
}
