package org.dravavex.api.item.component;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;

/**
 * Runs when a lasting use, such as eating or drinking, has gone on for the item's use time.
 */
@FunctionalInterface
public interface FinishUseHandler {

    /**
     * @return the stack that takes the used one's place
     */
    ItemStack execute(ItemStack item, Entity user);
}
