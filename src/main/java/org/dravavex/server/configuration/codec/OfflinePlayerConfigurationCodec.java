/*
 * Stores a player reference as a map holding either "uuid" or "name", and uses the UUID whenever
 * the player has one. Decoding accepts exactly one of the two keys and resolves it through the
 * matching lookup in ConfigurationResolvers. A null lookup result fails decoding.
 */
package org.dravavex.server.configuration.codec;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.dravavex.api.configuration.ConfigurationCodec;
import org.dravavex.api.player.OfflinePlayer;

/**
 * Persists an offline player by stable UUID when available and otherwise by exact name.
 */
public class OfflinePlayerConfigurationCodec implements ConfigurationCodec<OfflinePlayer> {
    private final ConfigurationResolvers resolvers;

    public OfflinePlayerConfigurationCodec(ConfigurationResolvers resolvers) {
        this.resolvers = Objects.requireNonNull(resolvers, "resolvers");
    }

    @Override
    public Map<String, Object> encode(OfflinePlayer player) {
        UUID id = player.getUniqueId();
        if (id != null) {
            return Map.of("uuid", id.toString());
        }
        String name = player.getName();
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("Player reference requires a UUID or name");
        }
        return Map.of("name", name);
    }

    @Override
    public OfflinePlayer decode(Map<String, Object> data) {
        // Equal containsKey results mean both keys or neither are present, so a map with both
        // "uuid" and "name" is rejected.
        if (data.containsKey("uuid") == data.containsKey("name")) {
            throw new IllegalArgumentException("Player reference requires exactly one UUID or name");
        }
        OfflinePlayer player;
        // A "uuid" value that is not a string falls through to the name branch, where the absent
        // name fails; UUID.fromString throws IllegalArgumentException on malformed text.
        if (data.get("uuid") instanceof String id) {
            player = resolvers.playerIds().apply(UUID.fromString(id));
        } else {
            if (!(data.get("name") instanceof String name) || name.isBlank()) {
                throw new IllegalArgumentException("Player reference requires a UUID or name");
            }
            player = resolvers.playerNames().apply(name);
        }
        if (player == null) {
            // Covers both an unknown player and the null-returning lookups from
            // ConfigurationResolvers.unavailable().
            throw new IllegalArgumentException("Player resolution is unavailable");
        }
        return player;
    }
}
