/*
 * Lists the two source formats the offline conversion accepts and decides which one applies to a
 * directory. detect first calls StagedLevelImport.checkInterruptedImport. It then looks for Anvil
 * regions and a db subdirectory, and rejects a directory that has both. When detect picks a
 * format, open builds the matching LevelImportSource, and only the LevelDB source receives the
 * dimension and profile.
 */
package org.dravavex.server.level.provider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.server.level.provider.anvil.AnvilLevelImportSource;
import org.dravavex.server.level.provider.migration.LevelDBImportProfile;
import org.dravavex.server.level.provider.migration.LevelDBImportSource;
import org.dravavex.server.level.provider.migration.OfflineLevelDBSnapshot;
import org.dravavex.server.level.provider.migration.StagedLevelImport;

/**
 * Source formats supported by the offline conversion path.
 */
public enum LevelImportFormat {
    LEVELDB("LevelDB"),
    ANVIL("Anvil");

    private final String displayName;

    LevelImportFormat(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Classifies a source directory, returning null when there is nothing to import.
     */
    public static @Nullable LevelImportFormat detect(Path source,
                                                     @Nullable LevelDBImportProfile profile) throws IOException {
        StagedLevelImport.checkInterruptedImport(source);
        boolean anvil = AnvilLevelImportSource.isImportSource(source);
        boolean levelDB = Files.isDirectory(source.resolve("db"));
        if (anvil && levelDB) {
            throw new IOException("Level contains both Anvil regions and a LevelDB database: " + source);
        }
        if (anvil) {
            // An explicit profile with an Anvil source is an error, not something silently
            // ignored.
            if (profile != null) {
                throw new IOException("import-profile applies only to LevelDB sources");
            }
            return ANVIL;
        }
        if (!levelDB) {
            return null;
        }
        // A db directory with neither level.dat nor level.dat_old counts as nothing to import only
        // if the database is empty; if it holds records, detect fails.
        if (Files.notExists(source.resolve("level.dat"), LinkOption.NOFOLLOW_LINKS)
                && Files.notExists(source.resolve("level.dat_old"), LinkOption.NOFOLLOW_LINKS)) {
            if (OfflineLevelDBSnapshot.isDatabaseEmpty(source)) {
                return null;
            }
            throw new IOException("LevelDB database contains records but level.dat and level.dat_old are missing: "
                    + source);
        }
        // Reads the LevelDB metadata and returns null instead of LEVELDB when the detected profile
        // is CLOUDBURST, so such a directory is not converted.
        return LevelDBImportProfile.detect(LevelDBImportSource.readMetadata(source), profile)
                == LevelDBImportProfile.CLOUDBURST ? null : LEVELDB;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public LevelImportSource open(Path source, int dimension,
                                  @Nullable LevelDBImportProfile profile,
                                  Executor executor) throws IOException {
        // The switch covers every constant, so adding a format without a case here fails to
        // compile.
        return switch (this) {
            case LEVELDB -> new LevelDBImportSource(source, dimension, profile, executor);
            case ANVIL -> new AnvilLevelImportSource(source, executor);
        };
    }
}
