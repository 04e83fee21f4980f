package org.dravavex.api.block;

/**
 * The states of the layers of one block position, captured at some moment.
 */
public interface BlockSnapshot {

    /**
     * Block answers this from the states it captured, not from the level.
     */
    BlockState getState(BlockLayer layer);
}
