package org.dravavex.api.map;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The 128 by 128 pixels and the markers one renderer draws onto a map.
 */
public interface MapCanvas {

    /**
     * The map this canvas draws onto. Pixels set here lie over the base colours left by the
     * renderers before this one, in the map's renderer order.
     */
    MapView getMapView();

    /**
     * The colour this canvas set at the pixel, or null where it leaves the pixel to the renderers
     * before it.
     */
    @Nullable
    Color getPixelColor(int x, int y);

    /**
     * The colour the renderers before this one left at the pixel.
     */
    Color getBasePixelColor(int x, int y);

    /**
     * Sets the pixel's colour; null, or a transparent colour, unsets it.
     */
    void setPixelColor(int x, int y, @Nullable Color color);

    /**
     * Draws the image with its top left corner at the pixel; what falls outside the map is cut off.
     */
    void drawImage(int x, int y, BufferedImage image);

    /**
     * The markers of this canvas, which may be changed.
     */
    List<MapCursor> getCursors();
}
