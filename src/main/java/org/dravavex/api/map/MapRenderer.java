package org.dravavex.api.map;

import org.dravavex.api.player.Player;

/**
 * Draws onto a map each time it is sent. A contextual renderer gets a canvas of its own for each
 * player it draws for; any other renderer shares one canvas between all players.
 */
public abstract class MapRenderer {

    /**
     * Final, so a renderer never switches between a shared canvas and one canvas per player after
     * it is made.
     */
    private final boolean contextual;

    protected MapRenderer(boolean contextual) {
        this.contextual = contextual;
    }

    public boolean isContextual() {
        return contextual;
    }

    /**
     * Called once, when the renderer is added to the map.
     */
    public void initialize(MapView map) {
    }

    /**
     * Draws the map for the player onto the canvas, over what the renderers before this one drew.
     */
    public abstract void render(MapView map, MapCanvas canvas, Player player);
}
