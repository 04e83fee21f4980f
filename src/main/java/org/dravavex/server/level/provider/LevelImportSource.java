/*
 * Declares a closeable import source that loads level metadata asynchronously into a target and,
 * as a second CompletableFuture, visits chunks built from the given factory, handing each
 * ImportedChunk to a consumer.
 */
package org.dravavex.server.level.provider;

import java.io.Closeable;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.level.chunk.CloudChunkBuilderFactory;

/**
 * A source of level metadata and chunks awaiting conversion.
 */
public interface LevelImportSource extends Closeable {

    CompletableFuture<CloudLevelData> loadLevelData(CloudLevelData target);

    CompletableFuture<Void> visitChunks(CloudChunkBuilderFactory chunks,
                                        Consumer<ImportedChunk> consumer);
}
