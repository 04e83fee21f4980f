/*
 * Cancellable block event carrying the block state, the acting player and the list of dropped
 * items, all fixed at construction and exposed through getters.
 */
package org.dravavex.api.event.block;

import java.util.List;
import java.util.Objects;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.entity.misc.DroppedItem;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.player.Player;

public class BlockDropItemEvent extends BlockEvent implements Cancellable {

    private final Player player;
    private final BlockState blockState;
    private final List<DroppedItem> items;

    public BlockDropItemEvent(Block block, BlockState blockState, Player player, List<DroppedItem> items) {
        super(block);
        // A null argument here throws NullPointerException carrying the parameter name as its
        // message.
        this.blockState = Objects.requireNonNull(blockState, "blockState");
        this.player = Objects.requireNonNull(player, "player");
        // The list is kept as passed, not copied, so edits made through getItems are seen by
        // whoever supplied it.
        this.items = Objects.requireNonNull(items, "items");
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public Player getPlayer() {
        return player;
    }

    public List<DroppedItem> getItems() {
        return items;
    }
}
