/*
 * Exposes a GenerationBiomeStore kept in a global Cached holder, so callers obtain it through
 * generationBiome rather than constructing their own.
 */
package org.dravavex.server.level.generator.standard.store;

import lombok.experimental.UtilityClass;

import net.daporkchop.lib.common.reference.cache.Cached;

@UtilityClass
public class StandardGeneratorStores {
    private final Cached<GenerationBiomeStore> GENERATION_BIOME_STORE_CACHE = Cached.global(GenerationBiomeStore::new);
    public GenerationBiomeStore generationBiome() {
        return GENERATION_BIOME_STORE_CACHE.get();
    }
}
