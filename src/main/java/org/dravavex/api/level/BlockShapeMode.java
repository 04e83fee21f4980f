package org.dravavex.api.level;

/**
 * Which shape of a block a ray trace hits.
 */
public enum BlockShapeMode {
    /**
     * The outline, as used for selecting blocks.
     */
    OUTLINE,
    /**
     * The collision shape.
     */
    COLLIDER
}
