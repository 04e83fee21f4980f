package org.dravavex.server.level;

import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.server.configuration.LevelConfiguration;
import org.dravavex.server.configuration.LevelDefinition;
import org.dravavex.server.level.provider.migration.LevelDBImportProfile;

/**
 * A level the server opens: its folder name, dimension (0 overworld, 1 nether, 2 end), generator
 * with its options, the seed for a new level, and how to import a foreign world found in its
 * folder.
 */
public record CloudLevelLoadRequest(String id, int dimension, @Nullable String generator, @Nullable String generatorOptions,
                                    long seed, @Nullable LevelDBImportProfile importProfile) {

    public CloudLevelLoadRequest {
        Objects.requireNonNull(id, "id");
        // Only 0, 1 and 2 name a dimension.
        if (dimension < 0 || dimension > 2) {
            throw new IllegalArgumentException("Unknown dimension: " + dimension);
        }
    }

    /**
     * The request for a level of the global configuration. The seed is the configured number, or
     * the hash of a configured text, or random when none is set.
     */
    public static CloudLevelLoadRequest from(String id, LevelDefinition definition) {
        Object configured = definition.getSeed();
        long seed;
        if (configured instanceof Number number) {
            seed = number.longValue();
        } else if (configured instanceof String text) {
            // Numeric text is that number; any other text is hashed.
            seed = parseSeed(text);
        } else {
            // A fresh random seed on every call, so two requests built from the same definition
            // get different seeds.
            seed = ThreadLocalRandom.current().nextLong();
        }
        // The dimension ids follow the order of LevelDimension: overworld, nether, end.
        return new CloudLevelLoadRequest(id, definition.getDimension().ordinal(), definition.getGenerator(),
                definition.getOptions(), seed, definition.getImportProfile());
    }

    private static long parseSeed(String text) {
        try {
            // Surrounding blanks are ignored, so " 42 " gives 42. Any other text falls back to
            // String.hashCode, an int widened to long, so text seeds cover only 32 bits.
            return Long.parseLong(text.strip());
        } catch (NumberFormatException e) {
            return text.hashCode();
        }
    }

    /**
     * Refuses an id that is not one plain folder name: blank, absolute, of several parts, or
     * {@code .} or {@code ..}.
     *
     * @throws IllegalArgumentException naming the id
     */
    public static void validateId(String id) {
        Path path = Path.of(id);
        // "a/b" has two names and is refused. "." and ".." would point at the levels folder or its
        // parent. Path.of may also throw InvalidPathException, which is itself an
        // IllegalArgumentException.
        if (id.isBlank() || path.isAbsolute() || path.getNameCount() != 1 || id.equals(".") || id.equals("..")) {
            throw new IllegalArgumentException("Level ID must be a single directory name: " + id);
        }
    }

    /**
     * The data a new level starts with under the level defaults. None of their settings is kept
     * in level.dat, so it is the data of {@link #createInitialData()}.
     */
    public CloudLevelData createInitialData(LevelConfiguration defaults) {
        // The defaults are only checked for null; nothing is read from them.
        Objects.requireNonNull(defaults, "defaults");
        return createInitialData();
    }

    /**
     * The data a new level starts with.
     */
    public CloudLevelData createInitialData() {
        CloudLevelData data = new CloudLevelData();
        // A new level's stored name starts as its id.
        data.setName(id);
        data.setDimension(dimension);
        data.setGenerator(generator);
        data.setGeneratorOptions(generatorOptions);
        data.setSeed(seed);
        return data;
    }
}
