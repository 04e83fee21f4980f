package org.dravavex.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.RequiredArgsConstructor;

import org.dravavex.server.level.provider.LevelImportSource;
import org.dravavex.server.level.provider.leveldb.LevelDBProvider;

/**
 * Converts the chunks of an import source into a level's storage. Each chunk is written as the
 * source hands it over, since the source closes it right after; once every chunk is written, the
 * entities are moved into the chunks they stand in.
 */
@RequiredArgsConstructor
public class CloudLevelConverter {

    private final LevelImportSource source;
    private final LevelDBProvider destination;
    /**
     * The level the chunks are built for; its dimension is the source's.
     */
    private final CloudLevel level;

    /**
     * Completes with the number of chunks converted.
     */
    public CompletableFuture<Integer> convert() {
        // Atomic because the visitor may run on whichever thread the source uses, and the count is
        // read in a later stage.
        AtomicInteger chunks = new AtomicInteger();
        return source.visitChunks(level::chunkBuilder, chunk -> {
            try {
                destination.writeImportedChunk(chunk);
            } catch (IOException e) {
                // A checked exception cannot leave the consumer, so it is wrapped and the failure
                // reaches the source.
                throw new UncheckedIOException(e);
            }
            chunks.incrementAndGet();
        }).thenApply(ignored -> {
            try {
                // Runs only once every chunk is written, since entities are moved into chunks that
                // must already be stored.
                destination.relocateImportedEntities();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return chunks.get();
        });
    }
}
