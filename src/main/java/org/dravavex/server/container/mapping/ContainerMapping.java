package org.dravavex.server.container.mapping;

import lombok.Getter;

import org.dravavex.api.inventory.view.OffhandView;
import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.item.ItemStack;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;

/**
 * Where the slots a client names by a slot type lie in a view: the client's slot plus the network
 * offset is the view's slot, which must lie in the mapped range from the first slot.
 */
@Getter
public class ContainerMapping {

    private final ContainerSlotType slotType;
    private final SlotGroup view;
    private final int firstSlot;
    private final int size;
    private final int networkOffset;

    public ContainerMapping(ContainerSlotType slotType, SlotGroup view, int firstSlot, int size, int networkOffset) {
        this.slotType = slotType;
        this.view = view;
        this.firstSlot = firstSlot;
        this.size = size;
        this.networkOffset = networkOffset;
    }

    /**
     * The view's slot the client's slot of the type stands for, or -1 when this mapping doesn't
     * hold it.
     */
    public int toViewSlot(ContainerSlotType type, int networkSlot) {
        // With an offset of 9, the client's slot 0 is the view's slot 9.
        int slot = networkSlot + networkOffset;
        // A slot of another type, or outside firstSlot to firstSlot + size - 1, gives -1.
        return type == slotType && slot >= firstSlot && slot < firstSlot + size ? slot : -1;
    }

    /**
     * The offhand as the single slot 0 of its slot type.
     */
    public static ContainerMapping offhandView(OffhandView offhand) {
        // Every slot number reads and writes the offhand; the mapping below admits only slot 0.
        SlotGroup view = new SlotGroup() {
            @Override
            public int size() {
                return 1;
            }

            @Override
            public ItemStack getItem(int slot) {
                return offhand.getOffhandItem();
            }

            @Override
            public void setItem(int slot, ItemStack item) {
                offhand.setOffhandItem(item);
            }
        };
        // Slot type OFFHAND, from slot 0, one slot, no offset.
        return new ContainerMapping(ContainerSlotType.OFFHAND, view, 0, 1, 0);
    }
}
