package org.dravavex.api.block.component;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.VoxelShape;

/**
 * Gives the shape of a block state that light cannot cross.
 */
@FunctionalInterface
public interface LightOcclusionShapeHandler {

    /**
     * Only the state is given, so the shape cannot vary by position.
     */
    VoxelShape execute(BlockState state);
}
