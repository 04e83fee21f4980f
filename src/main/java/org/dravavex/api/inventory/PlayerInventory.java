package org.dravavex.api.inventory;

import java.util.List;

import org.dravavex.api.item.ItemStack;

/**
 * A player's inventory: its slots, the first nine of which are the hotbar, one of them selected.
 */
public interface PlayerInventory {

    /**
     * The item in the selected hotbar slot; {@link ItemStack#EMPTY} when it is empty.
     */
    ItemStack getSelectedItem();

    /**
     * Writes the item into the selected hotbar slot, which is one of the first nine slots of
     * getContents.
     */
    void setSelectedItem(ItemStack item);

    /**
     * Whether a slot holds an item of the same type and data as the item, whatever the counts.
     */
    boolean contains(ItemStack item);

    /**
     * Puts the item into the inventory, topping up stacks of the same item first, then filling
     * empty slots.
     *
     * @return what did not fit; empty when all of it did
     */
    Iterable<ItemStack> addItem(ItemStack item);

    /**
     * The items of every slot in slot order, {@link ItemStack#EMPTY} for an empty one.
     */
    List<ItemStack> getContents();
}
