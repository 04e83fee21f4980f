package org.dravavex.server.container.mapping;

import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;

/**
 * Every slot of a view, under the client's own slot numbers.
 */
public class SimpleContainerMapping extends ContainerMapping {

    public SimpleContainerMapping(ContainerSlotType slotType, SlotGroup view) {
        // The size is read once here; slots the view gains later aren't held.
        super(slotType, view, 0, view.size(), 0);
    }
}
