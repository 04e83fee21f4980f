package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;

/**
 * Called on a block when one of its neighbours changed; the second argument is the changed
 * neighbour.
 */
@FunctionalInterface
public interface NeighborBlockHandler {

    /**
     * The first argument is the block being notified, not the one that changed.
     */
    void execute(Block block, Block neighbor);
}
