package org.dravavex.api.level;

/**
 * Whether a ray trace stops at liquids.
 */
public enum FluidCollisionMode {
    /**
     * Liquids are passed through.
     */
    NONE,
    /**
     * Only source blocks of a liquid stop the ray.
     */
    SOURCE_ONLY,
    /**
     * Any liquid stops the ray.
     */
    ANY
}
