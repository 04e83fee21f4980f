package org.dravavex.api.map;

import java.util.Optional;

import org.dravavex.api.level.Level;

/**
 * The server's maps, kept with its default level.
 */
public interface Maps {

    /**
     * A new map of the level, centred on the grid cell of the scale that holds the position.
     */
    MapView create(Level level, int centerX, int centerZ, MapScale scale);

    /**
     * Empty when no map has the id; ids are those getId returns.
     */
    Optional<MapView> get(long id);

    /**
     * A new map with the map's area, scale, terrain and flags.
     */
    MapView copy(MapView map);
}
