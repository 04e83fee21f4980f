/*
 * Holds one renderer's 128 by 128 ARGB drawing for one map view, where 0 marks an undrawn pixel.
 * CloudMapView.render first sets base to the composite of the renderers drawn before this one. It
 * then lets the renderer draw into pixels and calls compositeInto to lay those pixels over the
 * running result with alpha blending.
 */
package org.dravavex.server.map;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Setter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.map.MapCanvas;
import org.dravavex.api.map.MapCursor;
import org.dravavex.api.map.MapView;

public class CloudMapCanvas implements MapCanvas {
    private final MapView map;
    /**
     * Row-major with index y * 128 + x; a value of 0 counts as transparent in getPixelColor and
     * composite.
     */
    private final int[] pixels = new int[128 * 128];
    private final List<MapCursor> cursors = new ArrayList<>();
    @Setter
    private int[] base = new int[128 * 128];

    public CloudMapCanvas(MapView map) {
        this.map = Objects.requireNonNull(map, "map");
    }

    @Override
    public MapView getMapView() {
        return map;
    }

    @Override
    public @Nullable Color getPixelColor(int x, int y) {
        var argb = pixels[index(x, y)];
        return argb == 0 ? null : new Color(argb, true);
    }

    @Override
    public Color getBasePixelColor(int x, int y) {
        return new Color(base[index(x, y)], true);
    }

    @Override
    public void setPixelColor(int x, int y, @Nullable Color color) {
        // Any colour with alpha 0 collapses to 0, so getPixelColor afterwards reports it as null.
        pixels[index(x, y)] = color == null || color.getAlpha() == 0 ? 0 : color.getRGB();
    }

    @Override
    public void drawImage(int x, int y, BufferedImage image) {
        Objects.requireNonNull(image, "image");
        // Drawing is clipped to the canvas, and the long sums keep a distant x or y plus the image
        // size from overflowing. With x = -10 and width 20, only canvas columns 0 to 9 are
        // written, read from image columns 10 to 19.
        var minY = Math.max(0, y);
        var maxY = (int) Math.min(128, (long) y + image.getHeight());
        for (var pixelY = minY; pixelY < maxY; pixelY++) {
            var minX = Math.max(0, x);
            var maxX = (int) Math.min(128, (long) x + image.getWidth());
            for (var pixelX = minX; pixelX < maxX; pixelX++) {
                var argb = image.getRGB(pixelX - x, pixelY - y);
                pixels[index(pixelX, pixelY)] = argb >>> 24 == 0 ? 0 : argb;
            }
        }
    }

    @Override
    public List<MapCursor> getCursors() {
        return cursors;
    }

    public void copyTerrain(int[] terrain) {
        // terrain must hold at least 128 * 128 values or arraycopy throws.
        System.arraycopy(terrain, 0, pixels, 0, pixels.length);
    }

    public void compositeInto(int[] output) {
        // output is expected to have 128 * 128 entries; a longer array runs past pixels and
        // throws.
        for (var index = 0; index < output.length; index++) {
            output[index] = composite(output[index], pixels[index]);
        }
    }

    public static int composite(int background, int foreground) {
        var foregroundAlpha = foreground >>> 24;
        if (foregroundAlpha == 0) {
            return background;
        }
        if (foregroundAlpha == 255) {
            return foreground;
        }
        var backgroundAlpha = background >>> 24;
        // A foreground alpha of 128 over an opaque background gives 128 + 255 * 127 / 255 = 255.
        // Alpha is never 0 here, because foregroundAlpha is at least 1.
        // The background's share is rounded once and used for both the alpha and the channels, so
        // a channel never exceeds 255.
        var backgroundShare = backgroundAlpha * (255 - foregroundAlpha) / 255;
        var alpha = foregroundAlpha + backgroundShare;
        var result = alpha << 24;
        // Red, green and blue are blended in turn. For foreground 0x80C80000 over opaque black,
        // backgroundShare is 127, alpha 255 and red (200 * 128 + 0) / 255 = 100.
        for (var shift = 0; shift <= 16; shift += 8) {
            var channel = ((foreground >>> shift & 0xff) * foregroundAlpha
                    + (background >>> shift & 0xff) * backgroundShare) / alpha;
            result |= channel << shift;
        }
        return result;
    }

    private static int index(int x, int y) {
        Objects.checkIndex(x, 128);
        Objects.checkIndex(y, 128);
        // checkIndex throws IndexOutOfBoundsException for a coordinate outside 0 to 127; (3, 2)
        // maps to 259.
        return y * 128 + x;
    }
}
