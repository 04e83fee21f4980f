package org.dravavex.api.util.data;

/**
 * The shape of a stair block: straight, or an inner or outer corner turned to the left or right.
 */
public enum StairShape {
    /**
     * NONE is a straight stair, with no inner or outer corner.
     */
    NONE,
    INNER_LEFT,
    INNER_RIGHT,
    OUTER_LEFT,
    OUTER_RIGHT
}
