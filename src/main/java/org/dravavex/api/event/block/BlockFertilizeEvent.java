package org.dravavex.api.event.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.player.Player;

/**
 * Cancellable event for a block being fertilized, such as with bone meal. The player is null when
 * no player fertilizes it.
 */
public class BlockFertilizeEvent extends BlockEvent implements Cancellable {

    private final @Nullable Player player;
    /**
     * A copy owned by the event, so later edits to the caller's list do not reach it, nor the
     * reverse.
     */
    private final List<BlockChange> blocks;

    /**
     * Throws NullPointerException for a null block or blocks list.
     */
    public BlockFertilizeEvent(Block block, @Nullable Player player, List<BlockChange> blocks) {
        super(block);
        this.player = player;
        // The list is copied, so listeners may edit it even when the caller's list is immutable.
        this.blocks = new ArrayList<>(Objects.requireNonNull(blocks, "blocks"));
    }

    public @Nullable Player getPlayer() {
        return this.player;
    }

    /**
     * The changes that will be applied; the mutable internal list, so listeners may add or remove
     * changes.
     */
    public List<BlockChange> getBlocks() {
        return this.blocks;
    }
}
