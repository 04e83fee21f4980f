/*
 * Turns a map's current raster and cursor list into a map item data packet that carries only what
 * differs from the previously sent snapshot. create finds the bounding rectangle of changed pixels
 * in the 128-wide raster and compares the cursor lists. When nothing changed it returns null.
 * Otherwise it fills the header, adds decorations when the cursors changed, and adds the changed
 * rectangle converted from ARGB to ABGR. createLockedCopy runs the full-snapshot path and then
 * rewrites the ID and hierarchy for another map.
 */
package org.dravavex.server.map;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.map.MapCursor;
import org.dravavex.api.map.MapView;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.MapDecoration;
import org.dravavex.protocol.bedrock.data.MapTrackedObject;
import org.dravavex.protocol.bedrock.packet.ClientboundMapItemDataPacket;

/**
 * Builds incremental ClientboundMapItemDataPackets from a caller-owned raster and cursor snapshot.
 */
@UtilityClass
public class MapPacketFactory {
    /**
     * pixels is read as rows of 128. When previous is given, its pixel array must be at least as
     * long. When previous is null, every pixel and the cursor list count as changed, and the ID
     * hierarchy is sent.
     */
    public static @Nullable ClientboundMapItemDataPacket create(MapView map, int dimension, long[] mapIds, int[] pixels,
                                                                List<MapCursor> cursors,
                                                                CloudMapView.@Nullable SentMap previous) {
        // The bounds start inverted, so maxX stays −1 when no pixel differs. For example, changes
        // only at indices 130 and 260 give (2,1) and (4,2), a 3×2 rectangle starting at column 2,
        // row 1.
        int minX = 128;
        int minY = 128;
        int maxX = -1;
        int maxY = -1;

        for (int index = 0; index < pixels.length; index++) {
            if (previous == null || pixels[index] != previous.pixels()[index]) {
                minX = Math.min(minX, index % 128);
                minY = Math.min(minY, index / 128);
                maxX = Math.max(maxX, index % 128);
                maxY = Math.max(maxY, index / 128);
            }
        }
        boolean cursorChanged = previous == null || !cursors.equals(previous.cursors());
        if (maxX < 0 && !cursorChanged) {
            return null;
        }

        ClientboundMapItemDataPacket packet = new ClientboundMapItemDataPacket();
        packet.setUniqueMapId(map.getId());
        packet.setDimensionId(dimension);
        packet.setLocked(map.isLocked());
        packet.setOrigin(Vector3i.from(map.getCenterX(), 0, map.getCenterZ()));
        // The scale byte is the count of trailing zero bits of blocks per pixel, so a power of two
        // such as 8 gives 3.
        packet.setScale((byte) Integer.numberOfTrailingZeros(map.getScale().getBlocksPerPixel()));
        if (previous == null) {
            packet.setTrackedEntityIds(new LongArrayList(mapIds));
        }
        if (cursorChanged) {
            List<MapDecoration> decorations = new ArrayList<>();
            List<MapTrackedObject> tracked = new ArrayList<>();
            for (MapCursor cursor : cursors) {
                // Each cursor type maps to a fixed numeric decoration code.
                int type = switch (cursor.type()) {
                    case PLAYER -> 0;
                    case FRAME -> 7;
                    case PLAYER_OFF_MAP -> 6;
                    case PLAYER_OFF_LIMITS -> 13;
                };
                decorations.add(new MapDecoration(type, cursor.rotation(), cursor.x(), cursor.y(),
                        cursor.caption(), cursor.color().getRGB()));
                Entity entity = cursor.trackedEntity();
                // A cursor with no entity gets a distinct placeholder ID counted up from
                // Long.MIN_VALUE by its place in the list, so the third cursor gets MIN_VALUE + 2.
                tracked.add(new MapTrackedObject(entity == null ? Long.MIN_VALUE + tracked.size() : entity.getUniqueId()));
            }
            packet.setDecorations(decorations);
            packet.setTrackedObjects(tracked);
        }
        if (maxX >= 0) {
            int width = maxX - minX + 1;
            int height = maxY - minY + 1;
            int[] colors = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Copies the changed rectangle row by row into a compact array that is width
                    // columns wide.
                    colors[y * width + x] = toAbgr(pixels[(y + minY) * 128 + x + minX]);
                }
            }
            packet.setXOffset(minX);
            packet.setYOffset(minY);
            packet.setWidth(width);
            packet.setHeight(height);
            packet.setColors(colors);
        }
        return packet;
    }

    /**
     * Displays another view only as a locked map while keeping the source view itself unchanged.
     */
    public static ClientboundMapItemDataPacket createLockedCopy(MapView source, int dimension, long[] mapIds,
                                                                int[] pixels, long targetId) {
        // With previous null, cursorChanged is true, so create cannot return null here.
        ClientboundMapItemDataPacket packet = Objects.requireNonNull(
                create(source, dimension, mapIds, pixels, List.of(), null));
        // Cloning leaves the caller's array untouched. Only index 0 becomes the target, and the
        // rest of the source hierarchy is kept.
        long[] targetHierarchy = mapIds.clone();
        targetHierarchy[0] = targetId;
        packet.setUniqueMapId(targetId);
        packet.setTrackedEntityIds(new LongArrayList(targetHierarchy));
        packet.setLocked(true);
        return packet;
    }

    /**
     * Swaps the red and blue bytes and keeps alpha and green, so 0xFF112233 becomes 0xFF332211.
     */
    public static int toAbgr(int argb) {
        return (argb & 0xFF00FF00) | ((argb & 0xFF0000) >>> 16) | ((argb & 0xFF) << 16);
    }
}
