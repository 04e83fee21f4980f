/*
 * Allows enchanting any non-empty item whose type's DAMAGEABLE component is true.
 */
package org.dravavex.server.enchantment.behavior;

import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.registry.CloudItemRegistry;

public final class EnchantmentDurability extends EnchantmentBehavior {

    @Override
    public boolean canEnchant(Enchantment enchantment, ItemStack item) {
        // && binds tighter than ||, so an empty or non-damageable item falls back to the base
        // rule.
        return !item.isEmpty() && CloudItemRegistry.get().requireComponent(item.getType(), ItemBehaviors.DAMAGEABLE).get() ||
                super.canEnchant(enchantment, item);
    }
}
