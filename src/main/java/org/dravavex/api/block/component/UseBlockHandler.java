package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;

/**
 * A player using (right-clicking) the block with the held item. Returns true when the use is
 * consumed, so the item's own use does not run.
 */
@FunctionalInterface
public interface UseBlockHandler {

    /**
     * Returning false lets the held item's own use run after this handler.
     */
    boolean execute(Block block, Player player, Direction face, ItemStack item);
}
