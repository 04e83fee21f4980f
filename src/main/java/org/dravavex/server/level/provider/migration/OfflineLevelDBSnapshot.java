/*
 * Copies an offline Bedrock world's db directory, plus level.dat and level.dat_old when present,
 * into a new temporary directory so it can be read without touching the source, and deletes that
 * copy on close. The constructor takes a shared lock on the source LOCK file when it exists and
 * records each file's attributes. It then copies the files, lists the directory again and rereads
 * the attributes, rejecting a source that changed during the copy. isDatabaseEmpty builds such a
 * snapshot and opens it with LevelDB to look for any entry. If the constructor fails, the partial
 * copy is removed before the exception is rethrown.
 */
package org.dravavex.server.level.provider.migration;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import net.daporkchop.ldbjni.LevelDB;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.iq80.leveldb.CompressionType;
import org.iq80.leveldb.DB;
import org.iq80.leveldb.DBIterator;
import org.iq80.leveldb.Options;

/**
 * Temporary copy of an offline LevelDB world, deleted on close.
 */
public class OfflineLevelDBSnapshot implements Closeable {

    /**
     * Only Windows retries a failed delete: 20 attempts with 50 ms pauses, so at most 19 × 50 =
     * 950 ms of waiting per file.
     */
    private static final int CLEANUP_ATTEMPTS = 20;
    private static final long CLEANUP_RETRY_MILLIS = 50;

    /**
     * Temporary directory owned by this snapshot, laid out like the world: a db subdirectory plus
     * the optional level.dat files at its root.
     */
    private final Path path;

    /**
     * Create a snapshot of an offline Bedrock LevelDB world.
     *
     * @param source world directory containing {@code db}
     */
    public OfflineLevelDBSnapshot(Path source) throws IOException {
        // toRealPath resolves links and throws if the source is missing, so the relativize calls
        // below work on the real world path.
        Path world = source.toRealPath();
        Path database = world.resolve("db");
        if (!Files.isRegularFile(database.resolve("CURRENT"), LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("Not a LevelDB world: " + source);
        }
        // Created before the try so that the catch block can call close() to remove it.
        this.path = Files.createTempDirectory("cloudburst-leveldb-import-");
        try {
            // A missing LOCK file gives a null channel and a null lock; try-with-resources skips
            // closing null resources.
            try (FileChannel channel = openSourceLock(database.resolve("LOCK"));
                 FileLock lock =
                         channel == null ? null : channel.tryLock(0, Long.MAX_VALUE, true)) {
                // tryLock returns null when another process holds an overlapping lock, which means
                // the source is still open elsewhere.
                if (channel != null && lock == null) {
                    throw new IOException("Stop the source server before importing " + source);
                }
                // This sorted listing is the baseline that the second listing is compared against
                // after the copy.
                List<Path> files = files(database);
                // LinkedHashMap keeps the copy order: the db files in sorted order, then
                // level.dat, then level.dat_old.
                Map<Path, BasicFileAttributes> original = new LinkedHashMap<>();
                for (Path file : files) {
                    // attributes() rejects subdirectories, links and any other entry that is not a
                    // regular file, so a flat copy is enough.
                    original.put(file, attributes(file));
                }
                for (String name : List.of("level.dat", "level.dat_old")) {
                    Path metadata = world.resolve(name);
                    if (Files.exists(metadata, LinkOption.NOFOLLOW_LINKS)) {
                        original.put(metadata, attributes(metadata));
                    }
                }
                // db must exist before its files are copied into it; the level.dat files go to the
                // snapshot root.
                Files.createDirectory(this.path.resolve("db"));
                for (Path file : original.keySet()) {
                    // relativize keeps the layout, e.g. world/db/000005.ldb is copied to
                    // snapshot/db/000005.ldb.
                    Files.copy(file, this.path.resolve(world.relativize(file)), LinkOption.NOFOLLOW_LINKS);
                }
                // Detect files added or removed while the copy was running.
                if (!files.equals(files(database))) {
                    throw new IOException("Source database changed while being copied");
                }
                for (String name : List.of("level.dat", "level.dat_old")) {
                    Path metadata = world.resolve(name);
                    // Rejects a metadata file that appeared or vanished between the first check
                    // and now.
                    if (original.containsKey(metadata) != Files.exists(metadata, LinkOption.NOFOLLOW_LINKS)) {
                        throw new IOException("Source metadata changed while being copied: " + metadata);
                    }
                }
                // Catches files rewritten in place or replaced: a change in size, modification
                // time or file key fails the import.
                for (Map.Entry<Path, BasicFileAttributes> entry : original.entrySet()) {
                    requireUnchanged(entry.getKey(), entry.getValue(), attributes(entry.getKey()));
                }
            } catch (OverlappingFileLockException failure) {
                throw new IOException("Stop the source server before importing " + source, failure);
            }
        } catch (IOException | RuntimeException failure) {
            try {
                close();
            } catch (IOException cleanup) {
                // A cleanup error is attached as suppressed, so the original failure is the one
                // the caller sees.
                failure.addSuppressed(cleanup);
            }
            throw failure;
        }
    }

    /**
     * Get the snapshot world directory.
     */
    public Path path() {
        return this.path;
    }

    /**
     * Determine whether a Bedrock LevelDB world contains no database entries.
     */
    public static boolean isDatabaseEmpty(Path source) throws IOException {
        Path database = source.resolve("db");
        // A world with no db directory has no entries.
        if (Files.notExists(database, LinkOption.NOFOLLOW_LINKS)) {
            return true;
        }
        if (!Files.isDirectory(database, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("Not a LevelDB directory: " + database);
        }
        // An empty db directory returns early without copying or opening LevelDB.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(database)) {
            if (!files.iterator().hasNext()) {
                return true;
            }
        }
        // LevelDB opens the copy, not the source, so anything it writes on open cannot alter the
        // original; createIfMissing(false) makes a copy without a database fail instead of
        // creating one. Resources close in reverse: iterator, database, then the snapshot.
        try (OfflineLevelDBSnapshot snapshot = new OfflineLevelDBSnapshot(source);
             DB copy = LevelDB.PROVIDER.open(snapshot.path().resolve("db").toFile(), new Options()
                     .createIfMissing(false)
                     .compressionType(CompressionType.ZLIB_RAW)
                     .maxOpenFiles(64));
             DBIterator iterator = copy.iterator()) {
            iterator.seekToFirst();
            // After seekToFirst, hasNext is false only when the database holds no keys.
            return !iterator.hasNext();
        } catch (RuntimeException failure) {
            // Wraps runtime errors from the LevelDB binding so callers handle a single IOException
            // type.
            throw new IOException("Unable to inspect LevelDB database: " + database, failure);
        }
    }

    @Override
    public void close() throws IOException {
        // Lets close run a second time, or after a failed constructor, without error.
        if (!Files.exists(this.path)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(this.path)) {
            // Reverse order puts each child path before its parent directory, so every directory
            // is already empty when it is deleted.
            for (Path file : paths.sorted(Comparator.reverseOrder()).toList()) {
                deleteSnapshotFile(file);
            }
        }
    }

    private static void deleteSnapshotFile(Path file) throws IOException {
        for (int attempt = 1; ; attempt++) {
            try {
                Files.deleteIfExists(file);
                return;
            } catch (FileSystemException failure) {
                // On other platforms the first FileSystemException is thrown; on Windows the 20th
                // failure is thrown.
                boolean windows = File.separatorChar == '\\';
                if (!windows || attempt >= CLEANUP_ATTEMPTS) {
                    throw failure;
                }
                try {
                    Thread.sleep(CLEANUP_RETRY_MILLIS);
                } catch (InterruptedException interrupted) {
                    // Restores the interrupt flag and keeps the delete failure as suppressed on
                    // the new exception.
                    Thread.currentThread().interrupt();
                    InterruptedIOException cleanup = new InterruptedIOException(
                            "Interrupted while deleting import snapshot: " + file
                    );
                    cleanup.initCause(interrupted);
                    cleanup.addSuppressed(failure);
                    throw cleanup;
                }
            }
        }
    }

    /**
     * Returns null when the LOCK file does not exist; the caller then copies without locking.
     */
    private static @Nullable FileChannel openSourceLock(Path lock) throws IOException {
        try {
            return FileChannel.open(lock, StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS);
        } catch (NoSuchFileException missing) {
            return null;
        }
    }

    private static List<Path> files(Path directory) throws IOException {
        // A linked db directory is rejected because Files.list would follow it.
        if (Files.isSymbolicLink(directory)) {
            throw new IOException("Database directory must not be a symbolic link: " + directory);
        }
        try (Stream<Path> files = Files.list(directory)) {
            // Sorting makes the two listings compare equal whatever order the file system returns
            // entries in.
            return files.sorted().toList();
        }
    }

    private static BasicFileAttributes attributes(Path source) throws IOException {
        // NOFOLLOW_LINKS makes a link report as a link rather than as its target, so it fails the
        // regular-file check.
        BasicFileAttributes attributes = Files.readAttributes(source, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        if (!attributes.isRegularFile()) {
            throw new IOException("Import source must contain only regular files: " + source);
        }
        return attributes;
    }

    private static void requireUnchanged(
            Path source,
            BasicFileAttributes before,
            BasicFileAttributes after
    ) throws IOException {
        // fileKey can be null where the platform has none; Objects.equals treats two nulls as
        // equal.
        if (before.size() != after.size()
                || !before.lastModifiedTime().equals(after.lastModifiedTime())
                || !Objects.equals(before.fileKey(), after.fileKey())) {
            throw new IOException("Import source changed while being copied: " + source);
        }
    }
}
