package org.dravavex.api.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.util.Direction;

/**
 * Whether redstone wire next to the block connects to it on the given side; a null side asks about
 * a wire running diagonally up or down past the block.
 */
@FunctionalInterface
public interface RedstoneConnectionHandler {

    /**
     * A null direction is the diagonal case, not a missing value, so handlers must accept it.
     */
    boolean execute(Block block, @Nullable Direction direction);
}
