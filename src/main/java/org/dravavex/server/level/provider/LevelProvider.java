package org.dravavex.server.level.provider;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.level.chunk.CloudChunkBuilder;

/**
 * The storage of one level: its chunks and its level data. The futures complete on the
 * provider's executor.
 */
public interface LevelProvider extends AutoCloseable {

    /**
     * The level data read when the level was opened, or the initial data of a new level.
     */
    CloudLevelData getLevelData();

    /**
     * Stores the data as the level's data; the future completes once the write is done and fails
     * when it fails.
     */
    CompletableFuture<Void> saveLevelData(CloudLevelData data);

    /**
     * Fills the builder with the stored chunk; completes with false when storage doesn't hold the
     * chunk, leaving the builder as it was.
     */
    CompletableFuture<Boolean> readChunk(CloudChunkBuilder builder);

    /**
     * Writes the chunks in one batch and marks them saved.
     */
    CompletableFuture<Void> saveChunks(Collection<CloudChunk> chunks);

    @Override
    void close() throws IOException;
}
