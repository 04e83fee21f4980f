// Stand-in for the protocol library's player hotbar packet, written for this project from the packets the server receives.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * The player chose the hotbar slot it holds.
 */
@Data
public class PlayerHotbarPacket implements BedrockPacket {
    private int selectedHotbarSlot;
}
