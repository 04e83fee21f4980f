package org.dravavex.api.util.data;

/**
 * Short seagrass, or the upper or lower half of tall seagrass.
 */
public enum SeaGrassType {
    /**
     * DEFAULT is the short single-block form; the other two go together.
     */
    DEFAULT,
    DOUBLE_TOP,
    DOUBLE_BOTTOM
}
