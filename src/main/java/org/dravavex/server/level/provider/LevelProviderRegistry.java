/*
 * Maps storage ids to the factories that open levels in each format. withDefaults fills a registry
 * with the LevelDB format, register adds more, and get looks a format up, throwing instead of
 * returning null so that a bad id fails at once.
 */
package org.dravavex.server.level.provider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.dravavex.api.util.Identifier;
import org.dravavex.server.level.provider.leveldb.LevelDBProviderFactory;
import org.dravavex.server.level.storage.StorageIds;

/**
 * The level storage formats by storage id.
 */
public final class LevelProviderRegistry {

    /**
     * A LinkedHashMap keeps the formats in the order they were registered.
     */
    private final Map<Identifier, LevelProviderFactory> factories = new LinkedHashMap<>();

    /**
     * A registry holding the LevelDB format under {@link StorageIds#LEVELDB}.
     */
    public static LevelProviderRegistry withDefaults() {
        LevelProviderRegistry registry = new LevelProviderRegistry();
        registry.register(StorageIds.LEVELDB, LevelDBProviderFactory.INSTANCE);
        return registry;
    }

    public void register(Identifier id, LevelProviderFactory factory) {
        // putIfAbsent keeps the first factory for an id and reports the clash; a null id or
        // factory is refused before the map is touched.
        if (factories.putIfAbsent(Objects.requireNonNull(id, "id"), Objects.requireNonNull(factory, "factory")) != null) {
            throw new IllegalArgumentException("Level storage " + id + " is already registered");
        }
    }

    /**
     * @throws IllegalArgumentException when no format has the id
     */
    public LevelProviderFactory get(Identifier id) {
        LevelProviderFactory factory = factories.get(id);
        // A null id also ends here, reported as "Unknown level storage: null".
        if (factory == null) {
            throw new IllegalArgumentException("Unknown level storage: " + id);
        }
        return factory;
    }
}
