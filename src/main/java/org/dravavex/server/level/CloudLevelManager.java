package org.dravavex.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerStartException;
import org.dravavex.server.configuration.LevelDefinition;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.inject.LevelModule;
import org.dravavex.server.level.provider.CloudLevelProviderContext;
import org.dravavex.server.level.provider.LevelImportFormat;
import org.dravavex.server.level.provider.LevelProvider;
import org.dravavex.server.level.provider.LevelProviderRegistry;
import org.dravavex.server.level.provider.migration.LevelDBImportProfile;
import org.dravavex.server.level.provider.migration.LevelDBImportSource;
import org.dravavex.server.level.storage.StorageIds;

/**
 * The levels of the global configuration, opened at start, with their storage thread; they tick
 * and save on the server's tick. A level's folder that holds a world in another format is
 * converted first.
 */
@Log4j2
public class CloudLevelManager {

    private final CloudServer server;
    private final LevelProviderRegistry providers = LevelProviderRegistry.withDefaults();
    private final Map<String, CloudLevel> levels = new LinkedHashMap<>();
    private @Nullable ExecutorService storage;
    private @Nullable CloudLevel defaultLevel;

    public CloudLevelManager(CloudServer server) {
        this.server = server;
    }

    /**
     * Opens or creates every configured level and loads or generates and lights the chunks around
     * each spawn.
     *
     * @throws ServerStartException naming the level when one cannot be opened; the levels opened
     *                              before it are closed again
     */
    public void open() {
        ServerConfigurations configurations = server.getConfigurations();
        // A single thread runs storage work in the order it was submitted. Being a daemon, it does
        // not keep the JVM alive.
        storage = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat("Level storage").setDaemon(true).build());
        int radius = configurations.getChunkSystem().getSpawnChunkRadius();
        try {
            // Conversion comes before any level opens, because opening reads LevelDB storage that
            // the import writes.
            importLevels(configurations.getLevels());
            for (Map.Entry<String, LevelDefinition> entry : configurations.getLevels().entrySet()) {
                CloudLevel level = open(entry.getKey(), entry.getValue());
                levels.put(level.getId(), level);
                Vector3i spawn = level.getLevelData().getSpawn();
                // An arithmetic shift gives the chunk holding the block, flooring for negatives:
                // 17 >> 4 = 1, -1 >> 4 = -1.
                level.loadChunks(spawn.getX() >> 4, spawn.getZ() >> 4, radius);
                log.info("Opened level '{}' with {} chunks around its spawn", level.getId(), level.getLoadedChunks().size());
            }
        } catch (ServerStartException | UncheckedIOException e) {
            // Closes the levels opened so far and stops the storage thread. Each failure then
            // reaches the caller as a ServerStartException.
            close();
            throw e instanceof ServerStartException start ? start : new ServerStartException(e.getMessage(), e);
        }
        // Null when the configured default names no opened level; getDefaultLevel then throws.
        defaultLevel = levels.get(configurations.getDefaultLevel());
    }

    /**
     * Runs one server tick of every level, and the auto-save when its interval has passed and
     * server.properties turns it on.
     */
    public void tick(int serverTick) {
        for (CloudLevel level : levels.values()) {
            level.tick();
        }
        ServerConfigurations configurations = server.getConfigurations();
        // The interval must be positive, since a zero interval makes the modulo throw
        // ArithmeticException.
        if (configurations.isAutoSave() && serverTick % configurations.getTicksPer().getAutosave() == 0) {
            saveAll();
            server.maps().save();
        }
    }

    /**
     * Converts, in place, each configured level's folder that holds a world in another format. A
     * game LevelDB world in an overworld level's folder also becomes the configured levels of the
     * other dimensions whose folders don't exist yet.
     *
     * @throws ServerStartException naming the level whose world is refused or fails to convert
     */
    private void importLevels(Map<String, LevelDefinition> definitions) {
        Path levelsDirectory = server.getLayout().levelsDirectory();
        for (Map.Entry<String, LevelDefinition> entry : definitions.entrySet()) {
            CloudLevelLoadRequest request = CloudLevelLoadRequest.from(entry.getKey(), entry.getValue());
            Path folder = levelsDirectory.resolve(request.id());
            try {
                LevelImportFormat format = LevelImportFormat.detect(folder, request.importProfile());
                // Null means there is nothing to convert in this folder.
                if (format == null) {
                    continue;
                }
                List<CloudLevelLoadRequest> dimensions = importedDimensions(request, format, folder, definitions);
                // More than one request only arises for a game LevelDB overworld world that fills
                // other dimensions.
                if (dimensions.size() > 1) {
                    CloudLevelImporter.importDimensions(server, levelsDirectory, dimensions, folder, storage);
                } else {
                    CloudLevelImporter.importLevel(server, levelsDirectory, request, format, folder, storage);
                }
            } catch (IOException | RuntimeException e) {
                // The message names the underlying cause of a CompletionException, while the full
                // exception stays attached as the cause.
                Throwable reason = e instanceof CompletionException && e.getCause() != null ? e.getCause() : e;
                throw new ServerStartException("Unable to import level '" + request.id() + "': " + reason.getMessage(), e);
            }
        }
    }

    /**
     * The levels a world converts into: its own, and when it is a game LevelDB world for the
     * overworld, the first configured level of each other dimension whose folder doesn't exist.
     */
    private static List<CloudLevelLoadRequest> importedDimensions(CloudLevelLoadRequest request, LevelImportFormat format,
                                                                  Path folder, Map<String, LevelDefinition> definitions) throws IOException {
        List<CloudLevelLoadRequest> requests = new ArrayList<>(List.of(request));
        // Evaluation short-circuits, so metadata is read only for a LevelDB overworld folder.
        if (format != LevelImportFormat.LEVELDB || request.dimension() != 0 || LevelDBImportProfile.detect(
                LevelDBImportSource.readMetadata(folder), request.importProfile()) != LevelDBImportProfile.BEDROCK) {
            return requests;
        }
        // The overworld is already taken by the request itself. Each other dimension is added at
        // most once: the first level of it, in the map's iteration order.
        Set<Integer> dimensions = new HashSet<>(Set.of(0));
        definitions.forEach((id, definition) -> {
            CloudLevelLoadRequest other = CloudLevelLoadRequest.from(id, definition);
            // With NOFOLLOW_LINKS, a symbolic link counts as existing even when its target is
            // missing, so it is never treated as free.
            if (!dimensions.contains(other.dimension()) && Files.notExists(folder.resolveSibling(id), LinkOption.NOFOLLOW_LINKS)) {
                dimensions.add(other.dimension());
                requests.add(other);
            }
        });
        return requests;
    }

    private CloudLevel open(String id, LevelDefinition definition) {
        CloudLevelLoadRequest request = CloudLevelLoadRequest.from(id, definition);
        LevelProvider provider;
        try {
            // Every level is opened as LevelDB storage, whatever format it was imported from.
            provider = providers.get(StorageIds.LEVELDB).create(new CloudLevelProviderContext(request,
                    server.getLayout().levelsDirectory(), request.createInitialData(), storage));
        } catch (IOException | UncheckedIOException e) {
            throw new ServerStartException("Unable to open level '" + id + "': " + e.getMessage(), e);
        }
        CloudLevelData data = provider.getLevelData();
        // The stored dimension must match the configured one. The provider is closed before
        // refusing, so its storage is released.
        if (data.getDimension() != request.dimension()) {
            try {
                provider.close();
            } catch (IOException e) {
                log.error("Unable to close level '{}'", id, e);
            }
            throw new ServerStartException("Unable to open level '" + id + "': it is stored as dimension " + data.getDimension()
                    + ", but the configuration makes it " + definition.getDimension(), null);
        }
        // The configuration decides the generator of the levels it names.
        data.setGenerator(request.generator());
        data.setGeneratorOptions(request.generatorOptions());
        CloudLevel level = server.getInjector().createChildInjector(new LevelModule(id, provider, data)).getInstance(CloudLevel.class);
        // The clock rate comes from the per-level configuration.
        level.getClock().setRate(server.getConfigurations().getLevelConfiguration(id).getTimeRate());
        return level;
    }

    public @Nullable CloudLevel getLevel(String id) {
        return levels.get(id);
    }

    /**
     * The level whose stored name is the given one.
     */
    public @Nullable CloudLevel getLevelByName(String name) {
        for (CloudLevel level : levels.values()) {
            // Names are not required to be unique; the first match in opening order wins.
            if (level.getName().equals(name)) {
                return level;
            }
        }
        return null;
    }

    public Collection<CloudLevel> getLevels() {
        // A read-only view that reflects levels opened or closed later.
        return Collections.unmodifiableCollection(levels.values());
    }

    /**
     * The level server.properties' default-level names, where players start.
     */
    public CloudLevel getDefaultLevel() {
        if (defaultLevel == null) {
            throw new IllegalStateException("The levels are not open");
        }
        return defaultLevel;
    }

    /**
     * Saves every level; a level that fails is logged and the others are still saved.
     */
    public void saveAll() {
        for (CloudLevel level : levels.values()) {
            try {
                level.save();
            } catch (RuntimeException e) {
                log.error("Unable to save level '{}'", level.getId(), e);
            }
        }
    }

    /**
     * Saves and closes every level and stops the storage thread.
     */
    public void close() {
        for (CloudLevel level : levels.values()) {
            try {
                level.close();
            } catch (RuntimeException e) {
                // A failing level is logged so that the rest are still closed.
                log.error("Unable to save level '{}'", level.getId(), e);
            }
        }
        // Cleared so a second close does not close the same levels again.
        levels.clear();
        if (storage != null) {
            // Work already queued still runs; the wait below is bounded to a minute.
            storage.shutdown();
            await(storage);
        }
    }

    private static void await(ExecutorService executor) {
        try {
            if (!executor.awaitTermination(1, TimeUnit.MINUTES)) {
                log.warn("Level storage work did not finish within a minute");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that awaitTermination cleared.
            Thread.currentThread().interrupt();
        }
    }
}
