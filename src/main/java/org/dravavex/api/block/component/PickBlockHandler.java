package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.item.ItemStack;

/**
 * The item a pick-block request for the block gives; {@link ItemStack#EMPTY} for none.
 */
@FunctionalInterface
public interface PickBlockHandler {

    /**
     * Return ItemStack.EMPTY, not null, when nothing is picked.
     */
    ItemStack execute(Block block);
}
