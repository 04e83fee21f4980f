package org.dravavex.server.level.generator.standard.store;

import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.concurrent.ConcurrentHashMap;

import org.dravavex.api.util.Identifier;

/**
 * The biomes the standard generator places, by name with their stored biome ids. One store is
 * shared by every generator ({@link StandardGeneratorStores#generationBiome()}).
 */
public class GenerationBiomeStore {

    private final Map<Identifier, Integer> ids = new ConcurrentHashMap<>();

    public void register(Identifier biome, int id) {
        // putIfAbsent is atomic, so of two registrations of one name exactly one succeeds; ids may
        // repeat across names.
        if (ids.putIfAbsent(Objects.requireNonNull(biome, "biome"), id) != null) {
            throw new IllegalArgumentException("Biome " + biome + " is already registered");
        }
    }

    public OptionalInt getId(Identifier biome) {
        // A null name throws, as ConcurrentHashMap rejects null keys.
        Integer id = ids.get(biome);
        return id == null ? OptionalInt.empty() : OptionalInt.of(id);
    }
}
