/*
 * Replaces an existing level directory with one or more newly built levels as a group. The
 * constructor checks the ids and requires the first to be the source world, directly under the
 * levels root. It also refuses leftover backups and extra destinations that already exist, then
 * creates a hidden staging directory inside the root. Callers fill stagingRoot with one
 * subdirectory per destination id and call publish. publish moves the original to a backup and
 * each staged level into place, undoing its moves if one fails. close deletes whatever is left in
 * staging.
 */
package org.dravavex.server.level.provider.migration;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

import org.dravavex.server.level.CloudLevelLoadRequest;

/**
 * Stages one or more logical levels and publishes them as a group.
 */
public class StagedLevelImport implements Closeable {

    /**
     * Lives inside the levels root, so the moves in publish stay within one directory tree.
     */
    private final Path stagingRoot;
    /**
     * Real path of the source world, named by the first id.
     */
    private final Path destination;
    /**
     * Hidden sibling of the original, e.g. id "world" gives ".world.import-backup".
     */
    private final Path backup;
    /**
     * Extra destinations come first and the original comes last; publish moves them in this order.
     */
    private final List<Path> destinations;

    /**
     * Create a transaction using an existing world as the single import destination.
     */
    public StagedLevelImport(Path levelsPath, String destinationId, Path source) throws IOException {
        this(levelsPath, List.of(destinationId), source);
    }

    /**
     * Create a transaction using an existing world as the first of the import destinations.
     *
     * @param levelsPath level directory
     * @param destinationIds unique destination ids; the first must name the source world
     */
    public StagedLevelImport(Path levelsPath, List<String> destinationIds, Path source) throws IOException {
        // Duplicates shrink the set, e.g. ["a","a"] gives set size 1 against list size 2.
        if (destinationIds.isEmpty() || new HashSet<>(destinationIds).size() != destinationIds.size()) {
            throw new IllegalArgumentException("Import destinations must be nonempty and unique");
        }
        destinationIds.forEach(CloudLevelLoadRequest::validateId);
        String destinationId = destinationIds.getFirst();
        Path world = source.toRealPath();
        Path root = levelsPath.toRealPath();
        // normalize plus the parent check rejects ids that resolve outside the root or into a
        // nested directory.
        this.destination = root.resolve(destinationId).normalize();
        if (!root.equals(this.destination.getParent()) || !this.destination.equals(world) ||
                Files.isSymbolicLink(this.destination)) {
            throw new IOException("Automatic import requires a level directory directly inside " + root);
        }
        this.backup = root.resolve("." + destinationId + ".import-backup");
        // Either suffix means an earlier conversion of this level left a backup behind.
        for (String suffix : new String[]{".import-backup", ".nukkit-backup"}) {
            Path existing = root.resolve("." + destinationId + suffix);
            if (Files.exists(existing, LinkOption.NOFOLLOW_LINKS)) {
                throw new IOException("Original level backup already exists: " + existing);
            }
        }
        List<Path> destinations = new ArrayList<>();
        for (String id : destinationIds.subList(1, destinationIds.size())) {
            Path extra = root.resolve(id);
            // Throws only if the extra level is missing while a backup for it exists.
            checkInterruptedImport(extra);
            if (Files.exists(extra, LinkOption.NOFOLLOW_LINKS)) {
                throw new IOException("Import destination already exists: " + id +
                        ". Move it aside before importing the combined world");
            }
            destinations.add(extra);
        }
        destinations.add(this.destination);
        this.destinations = List.copyOf(destinations);
        // Created last, so a failed check leaves no staging directory behind.
        this.stagingRoot = Files.createTempDirectory(root, ".import-");
    }

    /**
     * Reject a missing level path whose leftover backup shows an interrupted import.
     */
    public static void checkInterruptedImport(Path source) throws IOException {
        // A level that still exists is not treated as interrupted.
        if (Files.exists(source, LinkOption.NOFOLLOW_LINKS)) return;
        for (String suffix : new String[]{".import-backup", ".nukkit-backup"}) {
            // e.g. levels/world is checked against levels/.world.import-backup and
            // levels/.world.nukkit-backup.
            Path backup = source.resolveSibling("." + source.getFileName() + suffix);
            if (Files.exists(backup, LinkOption.NOFOLLOW_LINKS)) {
                throw new IOException("Interrupted level conversion. Restore " +
                        backup.getFileName() + " to " + source.getFileName() + " before loading");
            }
        }
    }

    /**
     * Get the temporary root containing all imported destination directories.
     */
    public Path stagingRoot() {
        return stagingRoot;
    }

    /**
     * Move the staged world into place and return the preserved original directory.
     */
    public Path publish() throws IOException {
        // Every check runs before any move, so a missing staged level or a taken name fails with
        // nothing moved.
        for (Path destination : destinations) {
            if (!Files.isDirectory(stagingRoot.resolve(destination.getFileName()), LinkOption.NOFOLLOW_LINKS)) {
                throw new IOException("Import produced no destination level: " + destination.getFileName());
            }
            if (!destination.equals(this.destination) && Files.exists(destination, LinkOption.NOFOLLOW_LINKS)) {
                throw new IOException("Import destination already exists: " + destination.getFileName());
            }
        }
        // Moving the original out frees its name for the staged replacement; Files.move without
        // options fails if the backup path exists.
        Files.move(this.destination, this.backup);
        List<Path> published = new ArrayList<>();
        try {
            for (Path destination : destinations) {
                Files.move(stagingRoot.resolve(destination.getFileName()), destination);
                // Records each completed move so that only those are rolled back.
                published.add(destination);
            }
        } catch (IOException failure) {
            boolean restored = true;
            // Undoes moves newest first, putting each level back into staging.
            for (Path destination : published.reversed()) {
                try {
                    Files.move(destination, stagingRoot.resolve(destination.getFileName()));
                } catch (IOException restoreFailure) {
                    restored = false;
                    failure.addSuppressed(restoreFailure);
                }
            }
            // The original is moved back only if every published level was undone; otherwise it
            // stays in the backup, where the constructor refuses later imports with the same id.
            if (restored) {
                try {
                    Files.move(this.backup, this.destination);
                } catch (IOException restoreFailure) {
                    failure.addSuppressed(restoreFailure);
                }
            }
            throw failure;
        }
        // The backup stays in place and the caller decides what to do with it.
        return this.backup;
    }

    @Override
    public void close() throws IOException {
        // Files.delete throws on the first failure, with no retry.
        try (Stream<Path> paths = Files.walk(this.stagingRoot)) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        }
    }
}
