package org.dravavex.server.level.generator;

import org.dravavex.api.block.BlockState;

/**
 * The blocks a generation step may read and change: the chunk being worked on and its neighbours,
 * by world position.
 */
public interface GenerationRegion {

    int getMinHeight();

    /**
     * The y just above the highest block.
     */
    int getMaxHeight();

    /**
     * FeatureHugeSpruceTree checks y against both heights before reading or writing here.
     */
    BlockState getBlockState(int x, int y, int z);

    void setBlockState(int x, int y, int z, BlockState state);
}
