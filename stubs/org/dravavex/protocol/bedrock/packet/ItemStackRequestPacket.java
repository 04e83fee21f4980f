// Stand-in for the protocol library's item stack request packet, written for this project.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;

/**
 * One request of the client, numbered by it: to move {@code count} items from a slot to another
 * of its open screen, or, with {@code renameText}, to name the screen's result.
 */
@Data
public class ItemStackRequestPacket implements BedrockPacket {
    private int requestId;
    private @Nullable ContainerSlotType sourceType;
    private int sourceSlot;
    private @Nullable ContainerSlotType destinationType;
    private int destinationSlot;
    private int count;
    private @Nullable String renameText;
}
