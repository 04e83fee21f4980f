/*
 * Defines one shared ArmorMaterial constant per vanilla armor tier. Each constant pairs seven
 * numeric constructor arguments with a repair item tag and an equip sound type. Lombok's
 * UtilityClass makes these fields static.
 */
package org.dravavex.server.item;

import lombok.experimental.UtilityClass;

import org.dravavex.api.item.ItemTags;
import org.dravavex.api.level.sound.SoundTypes;

@UtilityClass
public class VanillaArmorMaterials {
    public final ArmorMaterial LEATHER = new ArmorMaterial(
            5, 1, 2, 3, 1, 0, 0,
            ItemTags.REPAIRS_LEATHER_ARMOR,
            SoundTypes.ARMOR_EQUIP_LEATHER
    );
    public final ArmorMaterial COPPER = new ArmorMaterial(
            11, 1, 3, 4, 2, 0, 0,
            ItemTags.REPAIRS_COPPER_ARMOR,
            SoundTypes.ARMOR_EQUIP_COPPER
    );
    public final ArmorMaterial CHAINMAIL = new ArmorMaterial(
            15, 1, 4, 5, 2, 0, 0,
            ItemTags.REPAIRS_CHAIN_ARMOR,
            SoundTypes.ARMOR_EQUIP_CHAIN
    );
    public final ArmorMaterial IRON = new ArmorMaterial(
            15, 2, 5, 6, 2, 0, 0,
            ItemTags.REPAIRS_IRON_ARMOR,
            SoundTypes.ARMOR_EQUIP_IRON
    );
    public final ArmorMaterial GOLD = new ArmorMaterial(
            7, 1, 3, 5, 2, 0, 0,
            ItemTags.REPAIRS_GOLD_ARMOR,
            SoundTypes.ARMOR_EQUIP_GOLD
    );
    /**
     * Diamond and netherite are the only materials with a nonzero sixth argument.
     */
    public final ArmorMaterial DIAMOND = new ArmorMaterial(
            33, 3, 6, 8, 3, 2, 0,
            ItemTags.REPAIRS_DIAMOND_ARMOR,
            SoundTypes.ARMOR_EQUIP_DIAMOND
    );
    /**
     * Uses the generic equip sound and a repair tag named for the turtle helmet, not a
     * per-material one.
     */
    public final ArmorMaterial TURTLE = new ArmorMaterial(
            25, 2, 5, 6, 2, 0, 0,
            ItemTags.REPAIRS_TURTLE_HELMET,
            SoundTypes.ARMOR_EQUIP_GENERIC
    );
    /**
     * The only material whose seventh, floating-point argument is nonzero.
     */
    public final ArmorMaterial NETHERITE = new ArmorMaterial(
            37, 3, 6, 8, 3, 3, 0.1f,
            ItemTags.REPAIRS_NETHERITE_ARMOR,
            SoundTypes.ARMOR_EQUIP_NETHERITE
    );
}
