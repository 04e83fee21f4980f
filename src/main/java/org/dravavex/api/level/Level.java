package org.dravavex.api.level;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.Server;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;

/**
 * A loaded level.
 */
public interface Level {

    /**
     * The level's folder name, which identifies it.
     */
    String getId();

    /**
     * The name stored in the level's data.
     */
    String getName();

    Server getServer();

    /**
     * The lowest block y of the level.
     */
    int getMinHeight();

    /**
     * The block y just above the highest one of the level.
     */
    int getMaxHeight();

    /**
     * The chunk if it is loaded; this never loads or generates it.
     */
    @Nullable Chunk getLoadedChunk(int chunkX, int chunkZ);

    /**
     * The state in the primary layer; air outside the level's height.
     */
    BlockState getBlockState(Vector3i position);

    /**
     * The state in the layer; air outside the level's height. The chunk is loaded or generated
     * when needed.
     */
    BlockState getBlockState(Vector3i position, BlockLayer layer);

    /**
     * Sets the state in the primary layer.
     *
     * @return false when the position is outside the level's height
     */
    boolean setBlockState(Vector3i position, BlockState state);

    /**
     * Sets the state in the layer, loading or generating the chunk when needed, and updates the
     * light around it.
     *
     * @return false when the position is outside the level's height
     */
    boolean setBlockState(Vector3i position, BlockLayer layer, BlockState state);
}
