/*
 * Bundles four lookup functions that codecs use to turn stored text back into live objects: levels
 * by ID, block states by identifier, and offline players by UUID or by name. The compact
 * constructor rejects null functions. The functions themselves may return null, which the codecs
 * shown treat as an unresolved reference.
 */
package org.dravavex.server.configuration.codec;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.level.Level;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.api.util.Identifier;

/**
 * Runtime lookups used by codecs for dynamic Minecraft values.
 */
public record ConfigurationResolvers(Function<String, ? extends Level> levels,
                                     Function<Identifier, BlockState> blocks,
                                     Function<UUID, ? extends OfflinePlayer> playerIds,
                                     Function<String, ? extends OfflinePlayer> playerNames) {
    public ConfigurationResolvers {
        Objects.requireNonNull(levels, "levels");
        Objects.requireNonNull(blocks, "blocks");
        Objects.requireNonNull(playerIds, "playerIds");
        Objects.requireNonNull(playerNames, "playerNames");
    }

    /**
     * Resolvers for configuration types that do not contain dynamic Minecraft references.
     */
    public static ConfigurationResolvers unavailable() {
        // Every lookup returns null, so a codec given these lookups rejects the reference in
        // decode with its own error instead of producing a value.
        return new ConfigurationResolvers(id -> null, id -> null, id -> null, name -> null);
    }
}
