package org.dravavex.api.event.block;

import java.util.Objects;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.event.Cancellable;

/**
 * Cancellable event for a block growing or ageing into newState, or for a plant growing into the
 * given block.
 */
public class BlockGrowEvent extends BlockEvent implements Cancellable {

    /**
     * Not final so listeners can swap it; never null, since constructor and setter both check.
     */
    private BlockState newState;

    /**
     * Throws NullPointerException for a null block or new state.
     */
    public BlockGrowEvent(Block block, BlockState newState) {
        super(block);
        this.newState = Objects.requireNonNull(newState, "newState");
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
