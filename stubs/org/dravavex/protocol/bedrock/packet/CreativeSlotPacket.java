// Stand-in for the client's creative inventory request, written for this project from the packets the server receives.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * A player in creative mode takes an item of the creative inventory into a slot of its inventory.
 */
@Data
public class CreativeSlotPacket implements BedrockPacket {
    private int slot;
    private String item;
    private int count;
}
