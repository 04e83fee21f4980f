/*
 * Collision shape handler that ignores both contexts and returns the collision shape held by the
 * block state.
 */
package org.dravavex.server.block.component;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.component.BlockShapeContext;
import org.dravavex.api.block.component.CollisionShapeHandler;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.VoxelShape;

public class GetCollisionShapeHandler implements CollisionShapeHandler {

    @Override
    public VoxelShape execute(BlockState blockState, BlockShapeContext blockContext, CollisionContext collisionContext) {
        return blockState.getCollisionShape();
    }
}
