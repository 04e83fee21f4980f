package org.dravavex.api.util.data;

/**
 * How redstone wire connects on one side: not at all, flat along the ground, or up the side of
 * the next block.
 */
public enum RedstoneSide {
    NONE,
    /**
     * SIDE is the flat connection, and UP climbs the neighbouring block's side.
     */
    SIDE,
    UP
}
