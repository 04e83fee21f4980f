package org.dravavex.api.event.block;

import java.util.Objects;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.event.Cancellable;

/**
 * Cancellable event for a block spreading from source into the target block, which becomes
 * newState; for example kelp growing upward.
 */
public class BlockSpreadEvent extends BlockEvent implements Cancellable {

    /**
     * The block doing the spreading; the event's own block is the target it spreads into.
     */
    private final Block source;
    /**
     * Mutable so listeners may swap it; both writers reject null.
     */
    private BlockState newState;

    public BlockSpreadEvent(Block block, Block source, BlockState newState) {
        super(block);
        this.source = Objects.requireNonNull(source, "source");
        this.newState = Objects.requireNonNull(newState, "newState");
    }

    public Block getSource() {
        return this.source;
    }

    public BlockState getNewState() {
        return this.newState;
    }

    /**
     * Listeners may swap the resulting state; null is rejected, as in the constructor.
     */
    public void setNewState(BlockState newState) {
        this.newState = Objects.requireNonNull(newState, "newState");
    }
}
