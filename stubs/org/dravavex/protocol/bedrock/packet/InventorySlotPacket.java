// Stand-in for the protocol library's inventory slot packet, written for this project.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.nbt.NbtMap;

/**
 * One changed slot of a container the client has open, the item as its stored NBT (empty for
 * none).
 */
@Data
public class InventorySlotPacket implements BedrockPacket {
    private int containerId;
    private int slot;
    private NbtMap item;
}
