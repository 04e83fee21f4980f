package org.dravavex.api.event.player;

import org.dravavex.api.block.Block;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;

/**
 * Cancellable event for a player emptying a bucket into or onto a block.
 */
public class PlayerBucketEmptyEvent extends PlayerBucketEvent {

    /**
     * Adds nothing to PlayerBucketEvent; the type alone tells listeners the bucket is being
     * emptied, not filled.
     */
    public PlayerBucketEmptyEvent(Player player, Block blockClicked, Block block, Direction blockFace,
                                  ItemStack bucket, ItemStack itemStack) {
        super(player, blockClicked, block, blockFace, bucket, itemStack);
    }
}
