package org.dravavex.server.level.provider;

/**
 * Marker interface for player data providers.
 */
public interface PlayerDataProvider {
}
