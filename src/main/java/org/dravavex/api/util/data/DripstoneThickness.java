package org.dravavex.api.util.data;

/**
 * The part of a speleothem column a piece is: the tip, the piece behind the tip, a middle piece,
 * the piece at the base, or a tip touching an opposing tip.
 */
public enum DripstoneThickness {
    /**
     * MERGE is a tip meeting an opposing tip, not a piece further along the column.
     */
    TIP,
    FRUSTUM,
    MIDDLE,
    BASE,
    MERGE
}
