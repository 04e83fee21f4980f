package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;

/**
 * Whether the block can stay where it is, for example whether it still has support.
 */
@FunctionalInterface
public interface SurviveBlockHandler {

    /**
     * Returning false tells the caller the block can no longer stay.
     */
    boolean execute(Block block);
}
