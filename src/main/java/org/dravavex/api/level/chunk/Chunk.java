package org.dravavex.api.level.chunk;

import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;

/**
 * A 16x16 column of a level, from its lowest to its highest y. Positions are given with x and z
 * local to the chunk (0 to 15) and the world y.
 */
public interface Chunk {

    /**
     * The chunk x coordinate, the block x shifted right by 4.
     */
    int getX();

    /**
     * The chunk z coordinate, the block z shifted right by 4.
     */
    int getZ();

    /**
     * x and z are local, 0 to 15. A block x converts with x & 15, so block x -1 is local 15 in
     * chunk -1.
     */
    BlockState getBlockState(int x, int y, int z, BlockLayer layer);

    /**
     * Sets the state and returns the one it replaced.
     */
    BlockState setBlockState(int x, int y, int z, BlockLayer layer, BlockState state);

    int getBlockLight(int x, int y, int z);

    void setBlockLight(int x, int y, int z, int light);

    int getSkyLight(int x, int y, int z);

    void setSkyLight(int x, int y, int z, int light);
}
