package org.dravavex.server.container.mapping;

import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;

/**
 * The first slots of a view, up to the limit, under the client's own slot numbers.
 */
public class LimitedContainerMapping extends ContainerMapping {

    public LimitedContainerMapping(ContainerSlotType slotType, SlotGroup view, int limit) {
        // Client slots 0 to limit - 1 are the view's same slots; higher ones aren't held.
        super(slotType, view, 0, limit, 0);
    }
}
