package org.dravavex.api.util.data;

/**
 * What a bucket can carry, and so what a cauldron can hold.
 */
public enum Bucket {
    /**
     * Constant order fixes ordinal(), so a new kind goes at the end.
     */
    WATER,
    LAVA,
    POWDER_SNOW
}
