package org.dravavex.api.inventory.view;

import org.dravavex.api.item.ItemStack;

/**
 * The item a player holds in its other hand.
 */
public interface OffhandView {

    /**
     * A single slot, so no index, unlike SlotGroup.
     */
    ItemStack getOffhandItem();

    void setOffhandItem(ItemStack item);
}
