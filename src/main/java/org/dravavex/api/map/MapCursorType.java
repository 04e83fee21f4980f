package org.dravavex.api.map;

/**
 * What a map marker stands for.
 */
public enum MapCursorType {
    /**
     * A player on the map.
     */
    PLAYER,
    /**
     * An item frame that holds the map.
     */
    FRAME,
    /**
     * A player beyond the map's edge, shown at the edge.
     */
    PLAYER_OFF_MAP,
    /**
     * A player far beyond the edge, shown only on maps with unlimited tracking.
     */
    PLAYER_OFF_LIMITS
}
