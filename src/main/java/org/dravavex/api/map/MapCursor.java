package org.dravavex.api.map;

import java.awt.Color;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;

/**
 * A marker drawn on a map.
 *
 * @param x             the position from the map's centre in half pixels, -128 to 127
 * @param y             the position from the map's centre in half pixels, -128 to 127
 * @param rotation      the direction in sixteenths of a turn, 0 to 15
 * @param caption       the text shown with the marker; empty for none
 * @param trackedEntity the entity the marker follows, or null
 */
public record MapCursor(int x, int y, int rotation, MapCursorType type, String caption, Color color,
                        @Nullable Entity trackedEntity) {
}
