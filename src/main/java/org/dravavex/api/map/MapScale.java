package org.dravavex.api.map;

/**
 * How many blocks one map pixel covers, from the closest to the farthest. A map's scale is saved as
 * its ordinal, and each step doubles the blocks a pixel covers.
 */
public enum MapScale {
    /**
     * Do not reorder: the saved ordinal sets the scale, so FAR, ordinal 3, covers 8 blocks.
     */
    CLOSEST,
    CLOSE,
    NORMAL,
    FAR,
    FARTHEST;

    /**
     * The blocks one pixel covers along each axis: 1, 2, 4, 8 and 16.
     */
    public int getBlocksPerPixel() {
        return 1 << ordinal();
    }
}
