package org.dravavex.api.blockentity;

import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Direction;

/**
 * The block entity of an item frame, holding the displayed item.
 */
public interface ItemFrame extends BlockEntity {

    /**
     * Whether the frame is fixed: players cannot change its item and it needs no support.
     */
    boolean isFixed();

    /**
     * The displayed item; {@link ItemStack#EMPTY} when the frame is empty.
     */
    ItemStack getItem();

    /**
     * Replaces the displayed item; pass ItemStack.EMPTY to clear the frame.
     */
    void setItem(ItemStack item);

    /**
     * The item's rotation in eighth turns, 0 to 7.
     */
    int getItemRotation();

    /**
     * Takes eighth turns, so 2 is a quarter turn; the getter reports 0 to 7.
     */
    void setItemRotation(int rotation);

    /**
     * The chance, 0 to 1, that the item drops when it is removed or the frame breaks.
     */
    float getItemDropChance();

    /**
     * The direction the frame faces, away from the block it hangs on.
     */
    Direction getFacing();
}
