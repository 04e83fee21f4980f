package org.dravavex.api.map;

import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Level;
import org.dravavex.api.player.Player;

/**
 * One map: the area of a level it shows, its scale and the renderers that draw it.
 */
public interface MapView {

    long getId();

    /**
     * A filled map item showing this map.
     */
    ItemStack createItem();

    /**
     * The level the map shows, or null when it isn't open.
     */
    @Nullable
    Level getLevel();

    /**
     * Takes a level that is not null, though getLevel may return null when the level isn't open.
     */
    void setLevel(Level level);

    /**
     * The centre in block coordinates; with the scale it fixes the area the map shows.
     */
    int getCenterX();

    int getCenterZ();

    void setCenterX(int centerX);

    void setCenterZ(int centerZ);

    MapScale getScale();

    /**
     * With the centre fixed, a larger scale widens the area: at FAR each pixel covers 8 blocks, so
     * 128 pixels span 1024 blocks.
     */
    void setScale(MapScale scale);

    /**
     * Whether the terrain is frozen: a locked map no longer follows the level.
     */
    boolean isLocked();

    void setLocked(boolean locked);

    /**
     * Whether the map shows markers for players.
     */
    boolean isTrackingPosition();

    void setTrackingPosition(boolean tracking);

    /**
     * Whether players far beyond the map's edge are still shown at the edge.
     */
    boolean isUnlimitedTracking();

    void setUnlimitedTracking(boolean unlimitedTracking);

    /**
     * The renderers in the order they draw.
     */
    List<MapRenderer> getRenderers();

    void addRenderer(MapRenderer renderer);

    boolean removeRenderer(MapRenderer renderer);

    /**
     * Sends the whole map to the player.
     */
    void send(Player player);
}
