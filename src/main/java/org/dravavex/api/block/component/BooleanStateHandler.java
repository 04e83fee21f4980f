package org.dravavex.api.block.component;

import org.dravavex.api.block.BlockState;

/**
 * A yes-or-no question about a block state alone, such as whether it conducts redstone.
 */
@FunctionalInterface
public interface BooleanStateHandler {

    /**
     * Only the state is given, so the answer cannot depend on position.
     */
    boolean execute(BlockState state);
}
