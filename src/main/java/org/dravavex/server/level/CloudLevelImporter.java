/*
 * Converts a world from an import source into staged LevelDB worlds and publishes them only once
 * every requested dimension has been written. importLevel handles one dimension from any supported
 * format. importDimensions opens a Bedrock LevelDB source once and converts each requested
 * dimension through its own view. Both routes go through convertDimension, which combines the
 * request's settings with the source's level data and then converts chunks or, for a dimension
 * with no saved chunks, only saves level data. logCompletion reports per-world chunk counts,
 * elapsed time and the backup path returned by publishing.
 */
package org.dravavex.server.level;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import lombok.experimental.UtilityClass;
import lombok.extern.log4j.Log4j2;

import org.dravavex.server.CloudServer;
import org.dravavex.server.inject.LevelModule;
import org.dravavex.server.level.provider.LevelImportFormat;
import org.dravavex.server.level.provider.LevelImportSource;
import org.dravavex.server.level.provider.leveldb.LevelDBProvider;
import org.dravavex.server.level.provider.migration.LevelDBImportProfile;
import org.dravavex.server.level.provider.migration.LevelDBImportSource;
import org.dravavex.server.level.provider.migration.StagedLevelImport;

/**
 * Converts worlds from supported import formats into named Cloud worlds.
 */
@UtilityClass
@Log4j2
public class CloudLevelImporter {

    /**
     * Converts one dimension from a supported source into a named LevelDB world.
     */
    public static void importLevel(CloudServer server, Path levelsPath, CloudLevelLoadRequest request,
                                   LevelImportFormat format, Path sourcePath, Executor executor) throws IOException {
        long started = System.nanoTime();
        log.info("Converting world '{}' from {}", request.id(), format.getDisplayName());
        int chunks;
        Path backup;
        // The source is closed before publish is called, and publish runs only if conversion
        // returns normally, so an exception leaves the staged output unpublished.
        try (StagedLevelImport staging = new StagedLevelImport(levelsPath, request.id(), sourcePath)) {
            try (LevelImportSource source = format.open(sourcePath, request.dimension(), request.importProfile(),
                    Runnable::run)) {
                chunks = convertDimension(server, request, source, staging.stagingRoot(), executor, false);
            }
            backup = staging.publish();
        }
        logCompletion(request.id(), Map.of(request.id(), chunks), backup, started);
    }

    /**
     * Converts a Bedrock LevelDB world into one named world per requested dimension.
     *
     * <p>All requested dimensions are staged and published together. Dimensions
     * with no saved chunks are still initialized so generation can start.
     */
    public static void importDimensions(CloudServer server, Path levelsPath, List<CloudLevelLoadRequest> requests,
                                        Path sourcePath, Executor executor) throws IOException {
        // The list must be non-empty, start with dimension 0 and hold no repeated dimension: [1,
        // 0] fails on the first check, and [0, 1, 1] has 2 distinct values for 3 requests, so it
        // is rejected.
        if (requests.isEmpty() || requests.getFirst().dimension() != 0 ||
                requests.stream().map(CloudLevelLoadRequest::dimension).distinct().count() != requests.size()) {
            throw new IllegalArgumentException("Combined import requires an Overworld followed by distinct dimensions");
        }

        long started = System.nanoTime();
        // Insertion order follows the request list, so completion messages appear in that order.
        Map<String, Integer> chunks = new LinkedHashMap<>();
        Path backup;
        // All request ids are staged together, so the single publish below covers every dimension.
        try (StagedLevelImport staging = new StagedLevelImport(levelsPath,
                requests.stream().map(CloudLevelLoadRequest::id).toList(), sourcePath)) {
            log.info("Importing world '{}'", requests.getFirst().id());
            try (LevelDBImportSource world = new LevelDBImportSource(sourcePath,
                    0, LevelDBImportProfile.BEDROCK, Runnable::run)) {
                // Read once, this set decides which requests have saved chunks to convert.
                Set<Integer> storedDimensions = world.storedDimensions();
                for (CloudLevelLoadRequest request : requests) {
                    try (LevelDBImportSource source = world.forDimension(request.dimension())) {
                        // For an empty dimension, convertDimension skips chunk conversion and
                        // returns 0.
                        boolean emptyDimension = !storedDimensions.contains(request.dimension());
                        if (emptyDimension) {
                            log.info("Preparing world '{}' ({}, no saved chunks)",
                                    request.id(), dimensionName(request.dimension()));
                        } else {
                            log.info("Converting world '{}' ({})", request.id(),
                                    dimensionName(request.dimension()));
                        }
                        int count = convertDimension(server, request, source, staging.stagingRoot(),
                                executor, emptyDimension);
                        chunks.put(request.id(), count);
                    }
                }
            }
            backup = staging.publish();
        }

        logCompletion(requests.getFirst().id(), chunks, backup, started);
    }

    private static void logCompletion(String sourceId, Map<String, Integer> chunks, Path backup, long started) {
        chunks.forEach((id, count) -> {
            // Any world reporting 0 chunks is logged as prepared, even if its dimension was
            // stored.
            if (count == 0) log.info("Prepared world '{}' for generation", id);
            else log.info("Converted world '{}' ({} chunks)", id, count);
        });
        // Nanoseconds are divided by 1e9 and formatted with the ROOT locale, so the decimal
        // separator is always a dot: 1_500_000_000 ns gives "1.50".
        String elapsed = String.format(Locale.ROOT, "%.2f",
                (System.nanoTime() - started) / 1_000_000_000D);
        log.info("World import completed in {} s", elapsed);
        log.info("Original world '{}' retained as '{}'", sourceId, backup.getFileName());
    }

    private static String dimensionName(int dimension) {
        return switch (dimension) {
            case 0 -> "Overworld";
            case 1 -> "Nether";
            case 2 -> "End";
            // Values other than 0, 1 and 2 throw here, which in importDimensions aborts before
            // publish.
            default -> throw new IllegalArgumentException("Unknown dimension: " + dimension);
        };
    }

    private static int convertDimension(CloudServer server, CloudLevelLoadRequest request,
                                        LevelImportSource source, Path stagingRoot, Executor executor,
                                        boolean emptyDimension)
            throws IOException {
        // The defaults-based data goes to the source, and the data it returns is used; join blocks
        // until it is ready.
        CloudLevelData initial = request.createInitialData(server.getLevelDefaults());
        CloudLevelData data = source.loadLevelData(initial).join();
        // Name, dimension and generator settings from the request replace whatever the source
        // stored.
        data.setName(request.id());
        data.setDimension(request.dimension());
        data.setGenerator(request.generator());
        data.setGeneratorOptions(request.generatorOptions());
        // Non-Overworld dimensions take their spawn from the request-built data instead of the
        // source's.
        if (request.dimension() != 0) {
            data.setSpawn(initial.getSpawn());
        }

        try (LevelDBProvider destination = new LevelDBProvider(request.id(), stagingRoot, data, executor)) {
            int chunks = 0;
            if (!emptyDimension) {
                // The child injector binds this world's id, staged provider and data, so the
                // CloudLevel it builds writes into staging.
                CloudLevel level = server.getInjector()
                        .createChildInjector(new LevelModule(request.id(), destination, data))
                        .getInstance(CloudLevel.class);
                chunks = new CloudLevelConverter(source, destination, level).convert().join();
            }
            // Level data is saved even when no chunks were converted, so an empty dimension still
            // gets an initialized world.
            destination.saveLevelData(data).join();
            return chunks;
        }
    }
}
