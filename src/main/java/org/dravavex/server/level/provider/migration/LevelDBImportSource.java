/*
 * Opens an existing LevelDB world through an OfflineLevelDBSnapshot of the given path and streams
 * its chunks for one dimension, 0 to 2, to a visitor. The public constructor detects the profile,
 * opens the database and builds a chunk reader. forDimension creates views that share that
 * snapshot, database and codec but read another dimension. Every operation locks the owning
 * instance, so the owner and its views are serialised against each other and against close. Only
 * closing the owner releases the database and snapshot.
 */
package org.dravavex.server.level.provider.migration;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.daporkchop.ldbjni.LevelDB;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.level.chunk.CloudChunkBuilderFactory;
import org.dravavex.server.level.provider.ImportedChunk;
import org.dravavex.server.level.provider.LevelImportSource;
import org.dravavex.server.level.provider.leveldb.serializer.LevelDBDataSerializer;
import org.iq80.leveldb.CompressionType;
import org.iq80.leveldb.DB;
import org.iq80.leveldb.DBIterator;
import org.iq80.leveldb.Options;

public class LevelDBImportSource implements LevelImportSource {

    private final OfflineLevelDBSnapshot snapshot;
    /**
     * Refers to this instance for the source that opened the database and to that source for
     * views; it serves as the shared lock, and its closed flag shuts every view.
     */
    private final LevelDBImportSource owner;
    private final DB database;
    private final LevelDBChunkReader reader;
    private final LevelDBChunkCodec codec;
    private final Executor executor;
    private final int dimension;
    private boolean closed;

    public LevelDBImportSource(Path source, int dimension, @Nullable LevelDBImportProfile profile, Executor executor) throws IOException {
        if (dimension < 0 || dimension > 2) {
            throw new IllegalArgumentException("Unknown import dimension: " + dimension);
        }

        this.executor = Objects.requireNonNull(executor, "executor");
        this.owner = this;
        this.dimension = dimension;
        this.snapshot = new OfflineLevelDBSnapshot(source);
        // Held in a local so the catch block can close a database that opened before a later step
        // failed.
        DB database = null;
        try {
            // Metadata comes from the snapshot path, and detection runs before the database opens,
            // so an unrecognised level never opens it.
            this.codec = LevelDBImportProfile.detect(readMetadata(this.snapshot.path()), profile).createCodec();
            this.database = database = LevelDB.PROVIDER.open(this.snapshot.path().resolve("db").toFile(), new Options()
                    .createIfMissing(false)
                    .compressionType(CompressionType.ZLIB_RAW)
                    .maxOpenFiles(64));
            this.reader = new LevelDBChunkReader(database, dimension, this.codec);
        } catch (IOException | RuntimeException e) {
            if (database != null) {
                try {
                    database.close();
                } catch (IOException cleanup) {
                    e.addSuppressed(cleanup);
                }
            }
            try {
                this.snapshot.close();
            } catch (IOException cleanup) {
                e.addSuppressed(cleanup);
            }
            throw e;
        }
    }

    /**
     * Builds a view that shares the owner's resources but has its own reader; callers hold the
     * owner's lock and have already checked that the source is open.
     */
    private LevelDBImportSource(LevelDBImportSource owner, int dimension) {
        this.owner = owner;
        this.snapshot = owner.snapshot;
        this.database = owner.database;
        this.executor = owner.executor;
        this.dimension = dimension;
        this.codec = owner.codec;
        this.reader = new LevelDBChunkReader(this.database, dimension, this.codec);
    }

    public LevelDBImportSource forDimension(int dimension) {
        if (dimension < 0 || dimension > 2) {
            throw new IllegalArgumentException("Unknown import dimension: " + dimension);
        }
        synchronized (owner) {
            checkOpen();
            // Passing owner rather than this means a view made from a view still points at the
            // instance that holds the database.
            return new LevelDBImportSource(owner, dimension);
        }
    }

    /**
     * Falls back to level.dat_old when level.dat cannot be read; if both fail, the first error is
     * thrown with the second suppressed.
     */
    public static NbtMap readMetadata(Path source) throws IOException {
        try {
            return LevelDBDataSerializer.readMetadata(source.resolve("level.dat"));
        } catch (IOException primary) {
            try {
                return LevelDBDataSerializer.readMetadata(source.resolve("level.dat_old"));
            } catch (IOException backup) {
                primary.addSuppressed(backup);
                throw primary;
            }
        }
    }

    @Override
    public CompletableFuture<CloudLevelData> loadLevelData(CloudLevelData initialData) {
        Objects.requireNonNull(initialData, "initialData");
        // Runs on the supplied executor; the IOException is wrapped in CompletionException so the
        // future fails with it as the cause, and the loaded data is relabelled with this view's
        // dimension.
        return CompletableFuture.supplyAsync(() -> {
            synchronized (owner) {
                checkOpen();
                try {
                    CloudLevelData data = LevelDBDataSerializer.INSTANCE.load(initialData, snapshot.path())
                            .orElseThrow(() -> new IOException("LevelDB level.dat is missing"));
                    data.setDimension(dimension);
                    return data;
                } catch (IOException e) {
                    throw new CompletionException(e);
                }
            }
        }, executor);
    }

    public Set<Integer> storedDimensions() throws IOException {
        synchronized (owner) {
            checkOpen();
            Set<Integer> dimensions = new TreeSet<>();
            boolean nonEmpty = false;
            // Scans every key in the database, skipping any that storedChunk does not accept.
            try (DBIterator iterator = database.iterator()) {
                for (iterator.seekToFirst(); iterator.hasNext(); ) {
                    nonEmpty = true;
                    Optional<LevelDBImportKeys.ChunkAddress> chunk = LevelDBImportKeys.storedChunk(iterator.next().getKey());
                    if (chunk.isEmpty()) {
                        continue;
                    }

                    dimensions.add(chunk.get().dimension());
                }
            }
            // An empty database gives an empty set, but records with no recognised chunk key fail,
            // since the layout is not understood.
            if (nonEmpty && dimensions.isEmpty()) {
                throw new IOException("LevelDB database contains records but no supported chunk keys");
            }
            return Set.copyOf(dimensions);
        }
    }

    @Override
    public CompletableFuture<Void> visitChunks(CloudChunkBuilderFactory factory, Consumer<ImportedChunk> visitor) {
        Objects.requireNonNull(factory, "factory");
        Objects.requireNonNull(visitor, "consumer");
        // The scan runs on a new virtual thread rather than the executor and holds the owner's
        // lock for the whole pass, so close and every other operation on any view waits for it.
        return CompletableFuture.runAsync(() -> {
            synchronized (owner) {
                checkOpen();
                Set<LevelDBImportKeys.ChunkAddress> imported = new HashSet<>();
                Set<Integer> storedDimensions = new TreeSet<>();
                boolean nonEmpty = false;
                try (DBIterator iterator = database.iterator()) {
                    for (iterator.seekToFirst(); iterator.hasNext(); ) {
                        nonEmpty = true;
                        Optional<LevelDBImportKeys.ChunkAddress> chunk = LevelDBImportKeys.storedChunk(iterator.next().getKey());
                        if (chunk.isEmpty()) {
                            continue;
                        }
                        LevelDBImportKeys.ChunkAddress address = chunk.get();
                        storedDimensions.add(address.dimension());
                        // One chunk can have both accepted tags, so the imported set ensures each
                        // address in this dimension is read and visited only once.
                        if (address.dimension() != dimension || !imported.add(address)) {
                            continue;
                        }
                        CloudChunkBuilder builder = factory.create(address.x(), address.z());
                        // The factory's level must have this view's dimension, otherwise the
                        // import stops at the first chunk.
                        if (builder.getLevel().getDimension() != dimension) {
                            throw new IOException("Import source and destination dimensions do not match");
                        }
                        // The ImportedChunk is closed as soon as the visitor returns, and a
                        // failure from the visitor is wrapped with the chunk coordinates in the
                        // same way as a reader failure.
                        try (ImportedChunk importedChunk = reader.read(builder)) {
                            visitor.accept(importedChunk);
                        } catch (IOException | RuntimeException e) {
                            throw new IOException("Unable to import LevelDB chunk (" + address.x() + ", " + address.z() + ")", e);
                        }
                    }
                    // Importing nothing from a non-empty database is an error: either no key was a
                    // chunk key, or chunks exist only in other dimensions, which are listed in
                    // sorted order.
                    if (imported.isEmpty() && nonEmpty) {
                        if (storedDimensions.isEmpty()) {
                            throw new IOException("LevelDB database contains records but no supported chunk keys");
                        }
                        throw new IOException("No chunks for configured dimension " + dimension + ". Stored dimensions: " + storedDimensions);
                    }
                } catch (IOException e) {
                    // Only IOExceptions are wrapped with the dimension; runtime errors such as a
                    // failure from checkOpen or factory.create propagate unchanged.
                    throw new CompletionException("Unable to import LevelDB dimension " + dimension, e);
                }
            }
        }, Thread::startVirtualThread);
    }

    @Override
    public void close() throws IOException {
        synchronized (owner) {
            // A second close of the same instance returns at once.
            if (this.closed) {
                return;
            }
            this.closed = true;
            // A view only marks itself closed, and the owner's database and snapshot stay open for
            // the other views.
            if (owner != this) {
                return;
            }
            // The snapshot is closed even when closing the database throws, and its own failure is
            // suppressed on the database's exception.
            try {
                database.close();
            } catch (IOException e) {
                try {
                    snapshot.close();
                } catch (IOException cleanup) {
                    e.addSuppressed(cleanup);
                }
                throw e;
            }
            snapshot.close();
        }
    }

    private void checkOpen() {
        // Checking owner.closed makes every view fail once the owner is closed, even if the view
        // itself was never closed.
        if (closed || owner.closed) {
            throw new IllegalStateException("Import source is closed");
        }
    }
}
