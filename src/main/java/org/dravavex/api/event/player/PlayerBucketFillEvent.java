package org.dravavex.api.event.player;

import org.dravavex.api.block.Block;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;

/**
 * Cancellable event for a player filling a bucket from a block.
 */
public class PlayerBucketFillEvent extends PlayerBucketEvent {

    /**
     * Same arguments as the empty event; only the type tells listeners the bucket is being filled.
     */
    public PlayerBucketFillEvent(Player player, Block blockClicked, Block block, Direction blockFace,
                                  ItemStack bucket, ItemStack itemStack) {
        super(player, blockClicked, block, blockFace, bucket, itemStack);
    }
}
