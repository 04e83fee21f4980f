package org.dravavex.api.block.component;

/**
 * What a shape handler needs to know besides the block state.
 */
public enum ShapeContextRequirement {
    /**
     * The state alone decides the shape.
     */
    NONE,
    /**
     * The shape depends on the block's position, so the context must carry it.
     */
    POSITION
}
