/*
 * Lets a living entity put on the armour it uses: the piece goes into the armour slot the registry
 * gives its type, its material's equip sound plays, and the piece worn there before is returned in
 * its place.
 */
package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.inventory.view.ArmorView;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.server.entity.EntityLiving;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * Using a piece of armour puts it on, in exchange for the piece worn in its slot.
 */
@UtilityClass
public final class ArmorItemHandlers {

    public static final UseHandler USE = (item, user) -> {
        CloudItemRegistry.Armor armor = CloudItemRegistry.get().getArmor(item.getType());
        // Users that are not living entities, and item types with no armour data, get the item
        // back as it was.
        if (!(user instanceof EntityLiving living) || armor == null) {
            return item;
        }
        ArmorView view = living.getArmor();
        ItemStack worn = view.getItem(armor.slot().getArmorSlot());
        view.setItem(armor.slot().getArmorSlot(), item);
        living.getLevel().playSound(living.getPosition(), armor.material().equipSound());
        return worn;
    };
}
