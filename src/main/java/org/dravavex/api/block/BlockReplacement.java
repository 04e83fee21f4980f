package org.dravavex.api.block;

import java.util.Objects;

/**
 * A planned write of newState to one layer of block, such as a sponge drying the water a block
 * stands in.
 */
public record BlockReplacement(Block block, BlockLayer layer, BlockState newState) {

    /**
     * Block, layer and state are all required; a missing one fails here with a
     * NullPointerException.
     */
    public BlockReplacement {
        Objects.requireNonNull(block, "block");
        Objects.requireNonNull(layer, "layer");
        Objects.requireNonNull(newState, "newState");
    }
}
