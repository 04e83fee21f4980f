package org.dravavex.api.inventory.view;

import org.dravavex.api.item.ItemStack;

/**
 * The four armour slots a living thing wears: 0 the helmet, 1 the chestplate, 2 the leggings and
 * 3 the boots.
 */
public interface ArmorView {

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    /**
     * Slot 0, the index EquipmentSlot.HEAD gives.
     */
    default ItemStack getHelmet() {
        return getItem(0);
    }
}
