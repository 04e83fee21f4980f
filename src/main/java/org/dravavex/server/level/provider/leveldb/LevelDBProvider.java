package org.dravavex.server.level.provider.leveldb;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import lombok.Getter;

import net.daporkchop.ldbjni.LevelDB;
import net.daporkchop.ldbjni.direct.DirectDB;
import net.daporkchop.ldbjni.direct.DirectWriteBatch;

import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.level.provider.ImportedChunk;
import org.dravavex.server.level.provider.LevelProvider;
import org.dravavex.server.level.provider.leveldb.serializer.ImportedChunkSerializer;
import org.dravavex.server.level.provider.leveldb.serializer.LevelDBChunkSerializer;
import org.dravavex.server.level.provider.leveldb.serializer.LevelDBDataSerializer;
import org.iq80.leveldb.CompressionType;
import org.iq80.leveldb.Options;

/**
 * A level stored in its folder under the levels folder: the chunks in the LevelDB database db/
 * and the level data in level.dat, both as the game stores them.
 */
public class LevelDBProvider implements LevelProvider {

    @Getter
    private final Path path;
    private final Executor executor;
    private final DirectDB db;
    @Getter
    private final CloudLevelData levelData;

    /**
     * Opens the level's folder, or creates it with db/ and a level.dat holding the initial data.
     *
     * @throws IOException when level.dat cannot be read or is not in this server's format, or the
     *                     database cannot be opened
     */
    public LevelDBProvider(String id, Path levelsRoot, CloudLevelData initialData, Executor executor) throws IOException {
        this.path = levelsRoot.resolve(id);
        this.executor = Objects.requireNonNull(executor, "executor");
        Path levelDat = path.resolve("level.dat");
        // A level counts as new when level.dat is missing, even if the folder or db/ already
        // exists.
        boolean created = Files.notExists(levelDat);
        if (!created) {
            // level.dat is checked before anything is created, so a refused level is left as it was.
            NbtMap metadata = LevelDBDataSerializer.readMetadata(levelDat);
            if (!metadata.containsKey("CloudburstStorageVersion", NbtType.INT)
                    || metadata.getInt("CloudburstStorageVersion") != LevelDBDataSerializer.CLOUDBURST_STORAGE_VERSION) {
                throw new IOException(levelDat + " is not in this server's storage format, version "
                        + LevelDBDataSerializer.CLOUDBURST_STORAGE_VERSION);
            }
        }
        // When nothing is loaded, the level starts with the initial data object itself, not a
        // copy.
        this.levelData = LevelDBDataSerializer.INSTANCE.load(initialData, path).orElse(initialData);
        // The folder is created only after an existing level.dat has been read and accepted.
        Files.createDirectories(path);
        // createIfMissing makes db/ for a new level, and it also opens an empty database when
        // level.dat exists but db/ does not.
        this.db = LevelDB.PROVIDER.open(path.resolve("db").toFile(), new Options()
                .createIfMissing(true)
                .compressionType(CompressionType.ZLIB_RAW));
        // level.dat is written only after db/ has opened. If that write fails, the database is
        // closed before the error is passed on.
        if (created) {
            try {
                LevelDBDataSerializer.INSTANCE.save(levelData, path);
            } catch (IOException e) {
                db.close();
                throw e;
            }
        }
    }

    /**
     * Writes a copy of the data, taken now, to level.dat.
     */
    @Override
    public CompletableFuture<Void> saveLevelData(CloudLevelData data) {
        // Copied on the calling thread so that later changes to the data do not reach this write.
        CloudLevelData snapshot = data.copy();
        return CompletableFuture.runAsync(() -> {
            try {
                LevelDBDataSerializer.INSTANCE.save(snapshot, path);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, executor);
    }

    @Override
    public CompletableFuture<Boolean> readChunk(CloudChunkBuilder builder) {
        return CompletableFuture.supplyAsync(() -> {
            // Existence is checked first so that a missing chunk leaves the builder untouched.
            if (!LevelDBChunkSerializer.INSTANCE.exists(db, builder.getX(), builder.getZ())) {
                return false;
            }
            LevelDBChunkSerializer.INSTANCE.deserialize(db, builder);
            return true;
        }, executor);
    }

    /**
     * Encodes the chunks now, on the calling thread, and writes them in one batch on the executor.
     */
    @Override
    public CompletableFuture<Void> saveChunks(Collection<CloudChunk> chunks) {
        // Copied so that the caller's collection may change while the batch is built and written.
        List<CloudChunk> saved = List.copyOf(chunks);
        if (saved.isEmpty()) {
            // With no chunks, no batch is created and nothing is written.
            return CompletableFuture.completedFuture(null);
        }
        DirectWriteBatch batch = db.createWriteBatch();
        try {
            for (CloudChunk chunk : saved) {
                LevelDBChunkSerializer.INSTANCE.serialize(batch, chunk);
            }
        } catch (RuntimeException e) {
            // Nothing was written, so every chunk of the batch stays unsaved.
            saved.forEach(chunk -> chunk.setDirty(true));
            try {
                batch.close();
            } catch (IOException closing) {
                e.addSuppressed(closing);
            }
            throw e;
        }
        return CompletableFuture.runAsync(() -> {
            // The batch is closed on the executor once the write has finished or failed.
            try (batch) {
                db.write(batch);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, executor).whenComplete((ignored, failure) -> {
            if (failure != null) {
                // Chunks whose write failed stay unsaved, so the next save tries again.
                saved.forEach(chunk -> chunk.setDirty(true));
            }
        });
    }

    /**
     * Writes a converted chunk at once, on the calling thread: its terrain through the chunk
     * serializer, then the entities, block entities and pending ticks it was imported with.
     */
    public void writeImportedChunk(ImportedChunk imported) throws IOException {
        CloudChunk chunk = imported.chunk();
        // The terrain and the imported records go into one batch and are written in a single
        // write.
        try (DirectWriteBatch batch = db.createWriteBatch()) {
            LevelDBChunkSerializer.INSTANCE.serialize(batch, chunk);
            ImportedChunkSerializer.serialize(batch, chunk.getX(), chunk.getZ(), imported);
            db.write(batch);
        }
    }

    /**
     * Moves each imported entity into the record of the chunk its position lies in.
     */
    public void relocateImportedEntities() throws IOException {
        ImportedChunkSerializer.relocateEntities(db);
    }

    @Override
    public void close() throws IOException {
        db.close();
    }
}
