package org.dravavex.api.block;

/**
 * The kinds of tree and huge fungus that can grow from a sapling-like block.
 */
public enum TreeType {
    OAK,
    FANCY_OAK,
    SPRUCE,
    MEGA_SPRUCE,
    BIRCH,
    JUNGLE,
    MEGA_JUNGLE,
    ACACIA,
    DARK_OAK,
    PALE_OAK,
    CHERRY,
    AZALEA,
    MANGROVE,
    TALL_MANGROVE,
    /**
     * Mushrooms and fungi share this enum with trees.
     */
    BROWN_MUSHROOM,
    RED_MUSHROOM,
    CRIMSON_FUNGUS,
    WARPED_FUNGUS
}
