/*
 * Supplies either collision or outline shapes, chosen once by the outline flag, shifted by a
 * per-state model offset from the block palette at the block's position. Both handler interfaces
 * route to the same two-argument method, so the collision context is ignored. contextRequirement
 * asks callers for a position.
 */
package org.dravavex.server.block.component;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.component.BlockShapeContext;
import org.dravavex.api.block.component.BlockSupportShapeHandler;
import org.dravavex.api.block.component.CollisionShapeHandler;
import org.dravavex.api.block.component.ShapeContextRequirement;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.server.block.BlockGeometryData;
import org.dravavex.server.block.BlockModelOffset;
import org.dravavex.server.block.BlockPalette;

public class ModelOffsetShapeHandler implements CollisionShapeHandler, BlockSupportShapeHandler {
    private final BlockPalette palette;
    private final boolean outline;

    public ModelOffsetShapeHandler(BlockPalette palette, boolean outline) {
        this.palette = palette;
        this.outline = outline;
    }

    @Override
    public VoxelShape execute(BlockState state, BlockShapeContext blockContext, CollisionContext collisionContext) {
        return execute(state, blockContext);
    }

    @Override
    public VoxelShape execute(BlockState state, BlockShapeContext context) {
        VoxelShape shape = this.outline ? state.getOutlineShape() : state.getCollisionShape();
        BlockGeometryData geometry = palette.getGeometry(state);
        // Without a position, or without palette geometry for this state, the base shape is
        // returned unshifted. A null offset for the chosen kind does the same.
        if (context.isEmpty() || geometry == null) {
            return shape;
        }

        BlockModelOffset offset = this.outline ? geometry.outlineOffset() : geometry.collisionOffset();
        return offset == null ? shape : offset.apply(shape, context.position());
    }

    @Override
    public ShapeContextRequirement contextRequirement() {
        return ShapeContextRequirement.POSITION;
    }
}
