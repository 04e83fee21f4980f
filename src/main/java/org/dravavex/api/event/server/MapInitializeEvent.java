package org.dravavex.api.event.server;

import java.util.Objects;

import org.dravavex.api.event.Event;
import org.dravavex.api.map.MapView;

/**
 * A map was created or loaded; its renderers can be changed before it is first drawn.
 */
public class MapInitializeEvent extends Event {

    /**
     * Not cancellable; listeners act by changing the map's renderers, not by stopping the event.
     */
    private final MapView map;

    public MapInitializeEvent(MapView map) {
        this.map = Objects.requireNonNull(map, "map");
    }

    public MapView getMap() {
        return this.map;
    }
}
