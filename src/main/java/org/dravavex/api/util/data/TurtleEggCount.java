package org.dravavex.api.util.data;

/**
 * The number of eggs in a turtle egg block; the ordinal is the count minus one.
 */
public enum TurtleEggCount {
    /**
     * The count is ordinal() + 1: ONE_EGG is 0 and FOUR_EGG gives 4.
     */
    ONE_EGG,
    TWO_EGG,
    THREE_EGG,
    FOUR_EGG
}
