/*
 * Outline shape handler that ignores the shape context and returns the block state's outline
 * shape.
 */
package org.dravavex.server.block.component;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.component.BlockShapeContext;
import org.dravavex.api.block.component.BlockShapeHandler;
import org.dravavex.api.util.VoxelShape;

public class GetOutlineShapeHandler implements BlockShapeHandler {

    @Override
    public VoxelShape execute(BlockState blockState, BlockShapeContext blockContext) {
        return blockState.getOutlineShape();
    }
}
