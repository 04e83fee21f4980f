package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.LiquidState;

/**
 * Called after the liquid at the block changed; the block holds the new liquid, the argument is the
 * old one.
 */
@FunctionalInterface
public interface LiquidChangeBlockHandler {

    /**
     * Compare oldLiquid with the block's current liquid to see what changed.
     */
    void execute(Block block, LiquidState oldLiquid);
}
