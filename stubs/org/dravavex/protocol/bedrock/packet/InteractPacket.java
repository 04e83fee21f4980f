// Stand-in for the protocol library's interact packet, written for this project.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * The client opens the inventory of an entity: its own, or one it stands by, such as a chest
 * boat.
 */
@Data
public class InteractPacket implements BedrockPacket {
    private long runtimeEntityId;
}
