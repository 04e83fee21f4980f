/*
 * Shared factory that opens LevelDB-backed levels and decides whether a level directory is stored
 * in that format.
 */
package org.dravavex.server.level.provider.leveldb;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.level.provider.CloudLevelProviderContext;
import org.dravavex.server.level.provider.LevelProvider;
import org.dravavex.server.level.provider.LevelProviderFactory;
import org.dravavex.server.level.provider.leveldb.serializer.LevelDBDataSerializer;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class LevelDBProviderFactory implements LevelProviderFactory {

    public static final LevelDBProviderFactory INSTANCE = new LevelDBProviderFactory();

    @Override
    public LevelProvider create(CloudLevelProviderContext context) throws IOException {
        // Only the level id, levels path, initial data and executor are taken from the context.
        return new LevelDBProvider(context.request().id(), context.levelsPath(),
                context.initialData(), context.executor());
    }

    /**
     * A level counts as compatible if it has a `db` directory. Otherwise it counts only if
     * `level.dat` or `level.dat_old` carries an int `CloudburstStorageVersion` equal to the
     * serializer's current version.
     */
    @Override
    public boolean isCompatible(String levelId, Path levelsPath) {
        Path path = levelsPath.resolve(levelId);
        if (Files.isDirectory(path.resolve("db"))) {
            return true;
        }
        // An unreadable metadata file is ignored and the next candidate is tried. If neither
        // qualifies, the result is false.
        for (String name : new String[]{"level.dat", "level.dat_old"}) {
            try {
                NbtMap metadata = LevelDBDataSerializer.readMetadata(path.resolve(name));
                if (metadata.containsKey("CloudburstStorageVersion", NbtType.INT)
                        && metadata.getInt("CloudburstStorageVersion") == LevelDBDataSerializer.CLOUDBURST_STORAGE_VERSION) {
                    return true;
                }
            } catch (IOException ignored) {
            }
        }
        return false;
    }
}
