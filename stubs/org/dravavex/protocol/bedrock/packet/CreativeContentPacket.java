// Stand-in for the protocol library's creative content packet, written for this project from the calls the server makes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.ToString;

import org.dravavex.protocol.bedrock.data.inventory.CreativeItemData;
import org.dravavex.protocol.bedrock.data.inventory.CreativeItemGroup;

/**
 * The groups and items of the creative inventory; its text names the groups only.
 */
@Data
public class CreativeContentPacket implements BedrockPacket {
    private final List<CreativeItemGroup> groups = new ArrayList<>();
    @ToString.Exclude
    private final List<CreativeItemData> contents = new ArrayList<>();
}
