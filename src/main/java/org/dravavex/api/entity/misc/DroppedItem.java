package org.dravavex.api.entity.misc;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;

/**
 * An item stack lying in the level.
 */
public interface DroppedItem extends Entity {

    /**
     * The item stack this entity represents in the level.
     */
    ItemStack getItem();
}
