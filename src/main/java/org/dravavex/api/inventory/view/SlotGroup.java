package org.dravavex.api.inventory.view;

import org.dravavex.api.item.ItemStack;

/**
 * Numbered slots of a screen, from 0.
 */
public interface SlotGroup {

    /**
     * Valid slots run from 0 to size() minus 1.
     */
    int size();

    /**
     * The item in the slot; {@link ItemStack#EMPTY} when it is empty.
     */
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);
}
