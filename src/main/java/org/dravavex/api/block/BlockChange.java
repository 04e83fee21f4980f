package org.dravavex.api.block;

import java.util.Objects;

/**
 * A planned write of newState to the primary layer of block. The block keeps the states it had
 * when the change was planned, so whoever applies the change can tell whether the block changed
 * in the meantime.
 */
public record BlockChange(Block block, BlockState newState) {

    /**
     * Both parts are required; a missing one fails here with a NullPointerException naming it.
     */
    public BlockChange {
        Objects.requireNonNull(block, "block");
        Objects.requireNonNull(newState, "newState");
    }
}
