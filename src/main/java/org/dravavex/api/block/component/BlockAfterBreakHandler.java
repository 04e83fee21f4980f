package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockLootContext;

/**
 * Called after a block was broken and its drops were handed out.
 */
@FunctionalInterface
public interface BlockAfterBreakHandler {

    /**
     * Runs after the drops, so it cannot change what was dropped.
     */
    void execute(Block block, BlockLootContext context);
}
