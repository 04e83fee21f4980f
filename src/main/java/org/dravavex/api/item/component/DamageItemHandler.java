package org.dravavex.api.item.component;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;

/**
 * Takes durability from an item as it is used.
 */
@FunctionalInterface
public interface DamageItemHandler {

    /**
     * @return the damaged stack; empty when the item broke
     */
    ItemStack execute(ItemStack item, int amount, Entity user);
}
