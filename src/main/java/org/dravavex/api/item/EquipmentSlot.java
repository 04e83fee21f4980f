package org.dravavex.api.item;

/**
 * Where a living thing holds or wears an item.
 */
public enum EquipmentSlot {
    /**
     * -1 marks a hand, which has no armour slot; isArmor tests for it.
     */
    MAINHAND(-1),
    OFFHAND(-1),
    HEAD(0),
    CHEST(1),
    LEGS(2),
    FEET(3);

    private final int armorSlot;

    EquipmentSlot(int armorSlot) {
        this.armorSlot = armorSlot;
    }

    public boolean isArmor() {
        return armorSlot >= 0;
    }

    /**
     * The slot's index in an {@link org.dravavex.api.inventory.view.ArmorView}; -1 for a hand.
     */
    public int getArmorSlot() {
        return armorSlot;
    }
}
