package org.dravavex.server.level.chunk;

/**
 * Makes the builder of a chunk of one level.
 */
@FunctionalInterface
public interface CloudChunkBuilderFactory {

    /**
     * Takes the coordinates of the chunk whose builder is wanted.
     */
    CloudChunkBuilder create(int chunkX, int chunkZ);
}
