package org.dravavex.api.item.component;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;

/**
 * Runs when an entity uses the item it holds in the air, which may start a use that lasts.
 */
@FunctionalInterface
public interface UseHandler {

    /**
     * @return the stack that takes the used one's place
     */
    ItemStack execute(ItemStack item, Entity user);
}
