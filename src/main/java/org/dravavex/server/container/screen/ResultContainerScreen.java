package org.dravavex.server.container.screen;

import java.util.function.BiConsumer;

import org.dravavex.api.item.ItemStack;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;

/**
 * A screen whose result slot the server fills from its input slots; the client's requests take
 * the result through it.
 */
public interface ResultContainerScreen {

    /**
     * Whether the client's slot of the type is the result slot.
     */
    boolean isResultSlot(ContainerSlotType type, int slot);

    /**
     * Whether slots of the type are input slots, whatever their number.
     */
    boolean isInputSlot(ContainerSlotType type);

    /**
     * Whether the result may be added to a slot already holding the same item.
     */
    boolean canMergeResult();

    /**
     * Whether taking the count of the result is refused.
     */
    boolean isInvalidResultCount(ItemStack result, int count);

    /**
     * Takes the count of the result, using up the inputs.
     *
     * @param expected the result the client believes it takes
     * @return what was taken; empty when it is refused
     */
    ItemStack takeResult(ItemStack expected, int count);

    /**
     * Hands the input and result slots the client must be sent after a request to the tracker.
     */
    void trackResultSlots(BiConsumer<ContainerSlotType, Integer> tracker);
}
