package org.dravavex.server.block.util;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.component.BlockShapeContext;
import org.dravavex.api.block.component.BlockSupportShapeHandler;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.collision.CloudVoxelShapes;

/**
 * Whether blocks can hold up, stop or fill what is around them, from their shapes.
 */
@UtilityClass
public class BlockSupport {

    /**
     * Whether the face of the block at the position is a whole square of its support shape
     * (GET_SUPPORT_SHAPE), so that it can hold up a block standing, hanging or leaning on it.
     * Outside the level's height no face is sturdy.
     */
    public boolean isFaceSturdy(Level level, Vector3i position, Direction face) {
        // The minimum height is inclusive and the maximum exclusive: y equal to getMaxHeight() is
        // already outside.
        if (position.getY() < level.getMinHeight() || position.getY() >= level.getMaxHeight()) {
            return false;
        }
        BlockState state = level.getBlockState(position);
        // Sturdiness is judged by the support shape, not the collision shape. Each type must
        // provide GET_SUPPORT_SHAPE, or requireComponent fails.
        BlockSupportShapeHandler handler = level.getServer().getBlockRegistry()
                .requireComponent(state.getType(), BlockComponents.GET_SUPPORT_SHAPE);
        VoxelShape shape = handler.execute(state, BlockShapeContext.of(position));
        // The face shape is flattened into the unit cell, so a full face covers the whole cell.
        return shape.getFaceShape(face).covers(CloudVoxelShapes.block());
    }

    /**
     * Whether the state stops movement: it has a collision shape and isn't a liquid.
     */
    public boolean blocksMotion(BlockState state) {
        // A liquid never blocks motion, even if it has a collision shape.
        return !state.getType().isLiquid() && !state.getCollisionShape().isEmpty();
    }

    /**
     * Whether the state's collision shape is exactly the whole block.
     */
    public boolean isCollisionShapeFullBlock(BlockState state) {
        VoxelShape shape = state.getCollisionShape();
        VoxelShape block = CloudVoxelShapes.block();
        // Covering in both directions means the shapes are equal. One direction alone would also
        // accept a shape larger than the block, or one with gaps.
        return shape.covers(block) && block.covers(shape);
    }
}
