// Stand-in for the protocol library's inventory content packet, written for this project.
package org.dravavex.protocol.bedrock.packet;

import java.util.List;

import lombok.Data;

import org.dravavex.nbt.NbtMap;

/**
 * Every slot of a container the client has open, each item as its stored NBT (empty for none).
 */
@Data
public class InventoryContentPacket implements BedrockPacket {
    private int containerId;
    private List<NbtMap> contents;
}
