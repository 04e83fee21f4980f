package org.dravavex.api.block.component;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.VoxelShape;

/**
 * The collision shape of a block state, as seen by the colliding entity of the collision context.
 */
@FunctionalInterface
public interface CollisionShapeHandler {

    /**
     * blockContext may be EMPTY unless contextRequirement asks for POSITION, and position() throws
     * on EMPTY.
     */
    VoxelShape execute(BlockState state, BlockShapeContext blockContext, CollisionContext collisionContext);

    /**
     * What the handler needs in the shape context; by default nothing, so callers may pass
     * {@link BlockShapeContext#EMPTY}.
     */
    default ShapeContextRequirement contextRequirement() {
        // Override with POSITION when execute reads blockContext.position().
        return ShapeContextRequirement.NONE;
    }
}
