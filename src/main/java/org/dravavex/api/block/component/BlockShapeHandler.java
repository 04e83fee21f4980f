package org.dravavex.api.block.component;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.VoxelShape;

/**
 * A shape of a block state, such as its outline; the context may give the position.
 */
@FunctionalInterface
public interface BlockShapeHandler {

    /**
     * Check that the context is not empty before reading the position; position() throws on EMPTY.
     */
    VoxelShape execute(BlockState state, BlockShapeContext context);
}
