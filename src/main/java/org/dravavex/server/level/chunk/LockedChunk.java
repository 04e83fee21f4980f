/*
 * Wraps a CloudChunk with a lock. Nothing here acquires the lock, so it must already be held when
 * the wrapper is made. Block and light reads and writes pass straight to the chunk, and close
 * releases the lock once, so the wrapper fits try-with-resources.
 */
package org.dravavex.server.level.chunk;

import java.util.concurrent.locks.Lock;

import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.level.chunk.Chunk;

/**
 * A chunk whose lock is held until {@link #close()}; every call goes to the chunk.
 */
public final class LockedChunk implements Chunk, AutoCloseable {

    private final CloudChunk chunk;
    private final Lock lock;
    /**
     * Set by the first close so the lock is released once, not once per close.
     */
    private boolean closed;

    LockedChunk(CloudChunk chunk, Lock lock) {
        this.chunk = chunk;
        this.lock = lock;
    }

    /**
     * Neither this nor the delegating methods look at closed, so after close they still reach the
     * chunk without the lock.
     */
    public CloudChunk getChunk() {
        return chunk;
    }

    @Override
    public int getX() {
        return chunk.getX();
    }

    @Override
    public int getZ() {
        return chunk.getZ();
    }

    @Override
    public BlockState getBlockState(int x, int y, int z, BlockLayer layer) {
        return chunk.getBlockState(x, y, z, layer);
    }

    @Override
    public BlockState setBlockState(int x, int y, int z, BlockLayer layer, BlockState state) {
        return chunk.setBlockState(x, y, z, layer, state);
    }

    @Override
    public int getBlockLight(int x, int y, int z) {
        return chunk.getBlockLight(x, y, z);
    }

    @Override
    public void setBlockLight(int x, int y, int z, int light) {
        chunk.setBlockLight(x, y, z, light);
    }

    @Override
    public int getSkyLight(int x, int y, int z) {
        return chunk.getSkyLight(x, y, z);
    }

    @Override
    public void setSkyLight(int x, int y, int z, int light) {
        chunk.setSkyLight(x, y, z, light);
    }

    /**
     * Releases the lock; closing again does nothing.
     */
    @Override
    public void close() {
        if (!closed) {
            closed = true;
            lock.unlock();
        }
    }
}
