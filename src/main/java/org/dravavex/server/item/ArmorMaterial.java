package org.dravavex.server.item;

import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemTag;
import org.dravavex.api.level.sound.SoundType;

/**
 * What an armour material gives the pieces made of it.
 *
 * @param durabilityMultiplier times the piece's base durability (11 head, 16 chest, 15 legs, 13 feet)
 * @param repairTag            the items that repair the pieces
 * @param equipSound           the sound of putting a piece on
 */
public record ArmorMaterial(int durabilityMultiplier, int feetDefense, int legsDefense, int chestDefense, int headDefense,
                            int toughness, float knockbackResistance, ItemTag repairTag, SoundType equipSound) {

    /**
     * The armour points of the piece worn in the slot.
     */
    public int defense(EquipmentSlot slot) {
        // Slots other than the four armour slots, such as the hands, give 0.
        return switch (slot) {
            case HEAD -> headDefense;
            case CHEST -> chestDefense;
            case LEGS -> legsDefense;
            case FEET -> feetDefense;
            default -> 0;
        };
    }

    public int durability(EquipmentSlot slot) {
        // A multiplier of 15 gives a chest piece 15 × 16 = 240. A slot that is not armour gives 0.
        return durabilityMultiplier * switch (slot) {
            case HEAD -> 11;
            case CHEST -> 16;
            case LEGS -> 15;
            case FEET -> 13;
            default -> 0;
        };
    }
}
