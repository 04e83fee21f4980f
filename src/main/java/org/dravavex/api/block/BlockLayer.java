package org.dravavex.api.block;

/**
 * The layers of a block position: the block itself, and a second one that holds the liquid a
 * block stands in.
 */
public enum BlockLayer {
    /**
     * The block itself.
     */
    PRIMARY,
    /**
     * The liquid a block stands in; air when there is none.
     */
    SECONDARY
}
