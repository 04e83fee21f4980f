package org.dravavex.api.block.component;

/**
 * The shape used to decide whether a face of a block is sturdy enough to support another block.
 */
@FunctionalInterface
public interface BlockSupportShapeHandler extends BlockShapeHandler {

    /**
     * What the handler needs in the shape context; by default nothing, so callers may pass
     * {@link BlockShapeContext#EMPTY}.
     */
    default ShapeContextRequirement contextRequirement() {
        // Override with POSITION when the shape reads the position. Otherwise an EMPTY context
        // makes position() throw.
        return ShapeContextRequirement.NONE;
    }
}
