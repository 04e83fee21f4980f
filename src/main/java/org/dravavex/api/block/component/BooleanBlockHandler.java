package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;

/**
 * A yes-or-no question about a block, such as whether it can be placed there.
 */
@FunctionalInterface
public interface BooleanBlockHandler {

    /**
     * Gets the whole block, not only its state as BooleanStateHandler does.
     */
    boolean execute(Block block);
}
