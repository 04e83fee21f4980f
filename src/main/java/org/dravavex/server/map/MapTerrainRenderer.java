/*
 * Draws map terrain and cursors for a CloudMapView. updateTerrain samples loaded chunks around a
 * player and writes shaded colors into the view's terrain, refreshing a rotating subset of columns
 * inside a circle with a dithered edge. render copies that terrain into a viewer's canvas, then
 * rebuilds cursors for the visible players and for item frames showing this map. projectPlayer
 * moves player positions between dimensions. cursor turns block coordinates into clamped
 * half-pixel cursor positions and switches to off-map types past the edge.
 */
package org.dravavex.server.map;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.ItemFrame;
import org.dravavex.api.item.ItemTags;
import org.dravavex.api.map.MapCanvas;
import org.dravavex.api.map.MapCursor;
import org.dravavex.api.map.MapCursorType;
import org.dravavex.api.map.MapRenderer;
import org.dravavex.api.map.MapView;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.BlockSupport;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * Renders vanilla-like terrain shading and adds cursors for players and item frames in the level.
 */
public class MapTerrainRenderer extends MapRenderer {
    /**
     * Counts terrain updates per player to choose the next column to refresh. Weak keys let an
     * entry go once the player is no longer referenced elsewhere.
     */
    private final Map<Player, Integer> steps = new WeakHashMap<>();

    public MapTerrainRenderer() {
        super(true);
    }

    @Override
    public void render(MapView mapView, MapCanvas canvas, Player player) {
        var map = (CloudMapView) mapView;
        var level = map.getLevel();
        ((CloudMapCanvas) canvas).copyTerrain(map.terrain());
        canvas.getCursors().clear();
        if (level == null || !map.isTrackingPosition()) {
            return;
        }

        for (CloudPlayer onlinePlayer : level.getServer().getOnlinePlayers().values()) {
            var holdingThis = CloudMapManager.carries(onlinePlayer, map.getId());
            var invisible = CloudItemRegistry.get().getTag(ItemTags.MAP_INVISIBILITY_EQUIPMENT)
                    .isTagged(onlinePlayer.getArmor().getHelmet().getType());
            if (!((CloudPlayer) player).canSee(onlinePlayer)) {
                continue;
            }
            // Players the viewer cannot see are always skipped. Spectators and players wearing
            // map-invisibility helmets are skipped unless they carry this map.
            if (!holdingThis && (onlinePlayer.isSpectator() || invisible)) {
                continue;
            }
            var onlinePlayerDimension = onlinePlayer.getLevel().getDimension();
            // A player in the map's dimension but in another level is skipped. Players in other
            // dimensions are left for projectPlayer to place or reject.
            if (onlinePlayerDimension == map.dimension() && onlinePlayer.getLevel() != level) {
                continue;
            }

            var position = projectPlayer(map.dimension(), onlinePlayerDimension, onlinePlayer.getX(),
                    onlinePlayer.getZ(), level.getSpawnLocation());
            if (position == null) {
                continue;
            }

            float yaw = onlinePlayer.getYaw();
            if (map.dimension() == 1) {
                // Spin the marker pseudo-randomly over time in the Nether.
                int seconds = level.getServer().getTick() / 10;
                // The result is one of 16 steps of 22.5°, from 0 to 337.5.
                yaw = ((seconds * seconds * 34187121 + seconds * 121) >> 15 & 0xF) * 22.5f;
            }
            // Other players who carry this map are drawn white. The viewer and everyone else take
            // the color chosen by projectPlayer.
            var color = onlinePlayer != player && holdingThis ? Color.WHITE : position.color();
            var cursor = cursor(map, position.x(), position.z(), yaw, onlinePlayer.getName(),
                    MapCursorType.PLAYER, color, onlinePlayer);
            if (cursor != null) {
                canvas.getCursors().add(cursor);
            }
        }
        for (var blockEntity : level.getBlockEntities()) {
            if (blockEntity instanceof ItemFrame frame
                    && Objects.equals(CloudMapManager.mapId(frame.getItem()), map.getId())) {
                var cursor = cursor(map, frame.getPosition().getX(), frame.getPosition().getZ(),
                        Math.max(0, frame.getFacing().getHorizontalIndex()) * 90f, "",
                        MapCursorType.FRAME, Color.WHITE, null);
                if (cursor != null) {
                    canvas.getCursors().add(cursor);
                }
            }
        }
    }

    public void updateTerrain(CloudMapView view, CloudLevel level, CloudPlayer player, boolean full) {
        int blocksPerPixel = view.getScale().getBlocksPerPixel();
        // This is the player's pixel column, with 64 at the map center. For example, with center 0
        // and 2 blocks per pixel, x = −3 gives floor(−1.5) + 64 = 62.
        int mapX = (int) Math.floor((player.getX() - view.getCenterX()) / blocksPerPixel) + 64;
        int mapZ = (int) Math.floor((player.getZ() - view.getCenterZ()) / blocksPerPixel) + 64;
        // The radius is in pixels, so 1 block per pixel gives 128 and 8 gives 16. In dimension 1
        // it is halved.
        int radius = 128 / blocksPerPixel;
        boolean nether = level.getDimension() == 1;
        if (nether) {
            radius /= 2;
        }

        // Refresh one column in sixteen per update, plus every column following one that changed.
        int step = steps.merge(player, 1, Integer::sum);
        boolean columnChanged = false;
        for (int x = Math.max(0, mapX - radius + 1); x < Math.min(128, mapX + radius); x++) {
            // A column that is not a full update runs only when its low four bits match the step,
            // or when the column just before it changed. A run of changes can therefore spread
            // rightward within one pass.
            if (!full && (x & 0xF) != (step & 0xF) && !columnChanged) {
                continue;
            }

            columnChanged = false;
            double previousHeight = 0.0D;

            // Row -1 is sampled only to seed previousHeight for row 0, and it is never drawn.
            for (int z = Math.max(-1, mapZ - radius - 1); z < Math.min(128, mapZ + radius); z++) {
                // Integer division snaps the center to the pixel grid. With center 100 and 8
                // blocks per pixel, x = 64 starts at block 96.
                int blockX = (view.getCenterX() / blocksPerPixel + x - 64) * blocksPerPixel;
                int blockZ = (view.getCenterZ() / blocksPerPixel + z - 64) * blocksPerPixel;
                var sample = sample(level, blockX, blockZ, blocksPerPixel, nether);
                if (sample == null) {
                    continue;
                }

                double shade;
                if (sample.water()) {
                    // Water shade grows with average depth, and odd checker cells add 0.2. The
                    // thresholds below make shallow water the brightest.
                    shade = sample.waterDepth() * 0.1D + (x + z & 1) * 0.2D;
                } else {
                    // Land shade is the height rise from the previous row, scaled down as pixels
                    // grow, plus a ±0.2 checker dither. For example, at 1 block per pixel a rise
                    // of 1 gives 0.8, so even cells get 0.6 (brightness 220) and odd cells get 1.0
                    // (brightness 255).
                    shade = (sample.height() - previousHeight) * 4.0D / (blocksPerPixel + 4) + ((x + z & 1) - 0.5D) * 0.4D;
                }
                int brightness = sample.water()
                        ? (shade < 0.5D ? 255 : shade > 0.9D ? 180 : 220)
                        : (shade > 0.6D ? 255 : shade < -0.6D ? 180 : 220);
                // A skipped sample leaves previousHeight at the last loaded row's height.
                previousHeight = sample.height();

                int distanceSquared = (x - mapX) * (x - mapX) + (z - mapZ) * (z - mapZ);
                // Inside the outer two-pixel ring of the circle, only odd checker cells are drawn,
                // which gives a ragged edge.
                boolean circleEdge = distanceSquared > (radius - 2) * (radius - 2);
                if (z >= 0 && distanceSquared < radius * radius && (!circleEdge || (x + z & 1) != 0)) {
                    // If updatePixel reports true for any pixel here, the next column is refreshed
                    // in the same pass.
                    columnChanged |= view.updatePixel(x, z, shade(sample.color(), brightness));
                }
            }
        }
    }

    private static @Nullable Sample sample(CloudLevel level, int x, int z, int size, boolean nether) {
        // Only the chunk at the pixel's corner is checked here. The per-block loop can still
        // return null when a larger pixel reaches into an unloaded chunk.
        if (level.getLoadedChunk(x >> 4, z >> 4) == null) {
            return null; // Do not load chunks for map colors on the server.
        }
        if (nether) {
            // Dimension 1 gets a pseudo-random dirt or stone color per position. With a constant
            // height of 100, only the dither shades it once previousHeight is set.
            int seed = x + z * 231871;
            seed = seed * seed * 31287121 + seed * 11;
            int color = (seed >>> 20 & 1) == 0
                    ? BlockStates.DIRT.getMapColor().getRGB()
                    : BlockStates.STONE.getMapColor().getRGB();
            return new Sample(color, 100.0D, 0, false);
        }

        // Insertion order plus the strict comparison below give ties to the color met first.
        Map<Integer, Integer> colors = new LinkedHashMap<>();
        double height = 0.0D;
        int waterDepth = 0;
        int water = BlockStates.WATER.getMapColor().getRGB();

        for (int dx = 0; dx < size; dx++) {
            for (int dz = 0; dz < size; dz++) {
                int blockX = x + dx;
                int blockZ = z + dz;
                CloudChunk chunk = level.getLoadedChunk(blockX >> 4, blockZ >> 4);
                if (chunk == null) {
                    return null;
                }

                // The scan starts at the highest block, clamped into the level's height range. It
                // moves down until it finds a block whose map color is not fully transparent, or
                // it reaches the minimum height.
                int y = Math.clamp(chunk.getHighestBlock(blockX & 15, blockZ & 15),
                        level.getMinHeight(), level.getMaxHeight() - 1);
                BlockState state;
                while (true) {
                    state = chunk.getBlockState(blockX & 15, y, blockZ & 15, BlockLayer.PRIMARY);
                    var underlying = chunk.getBlockState(blockX & 15, y, blockZ & 15, BlockLayer.SECONDARY);
                    // A liquid in the secondary layer replaces the primary block when that block's
                    // top face is not sturdy.
                    if (underlying.getType().isLiquid()
                            && !BlockSupport.isFaceSturdy(level, Vector3i.from(blockX, y, blockZ), Direction.UP)) {
                        state = underlying;
                    }
                    if (state.getMapColor().getAlpha() != 0 || y <= level.getMinHeight()) {
                        break;
                    }
                    y--;
                }

                if (state.getType().isLiquid()) {
                    // Counts blocks below a liquid surface up to and including the first block
                    // with no liquid in either layer. The count adds up across every block of the
                    // pixel.
                    for (int water_y = y - 1; water_y > level.getMinHeight(); water_y--) {
                        waterDepth++;
                        var primary = chunk.getBlockState(blockX & 15, water_y, blockZ & 15, BlockLayer.PRIMARY);
                        var secondary = chunk.getBlockState(blockX & 15, water_y, blockZ & 15, BlockLayer.SECONDARY);
                        if (!primary.getType().isLiquid() && !secondary.getType().isLiquid()) {
                            break;
                        }
                    }
                }
                // Each block adds y divided by size², so height is the mean surface height of the
                // pixel.
                height += (double) y / (size * size);
                colors.merge(state.getMapColor().getRGB(), 1, Integer::sum);
            }
        }

        int mainColor = 0;
        int highest = 0;
        for (var entry : colors.entrySet()) {
            if (entry.getValue() > highest) {
                highest = entry.getValue();
                mainColor = entry.getKey();
            }
        }
        // Depth is an integer mean over the pixel. Water shading is used only when the dominant
        // color equals water's map color, so a liquid with another map color is shaded as land.
        return new Sample(mainColor, height, waterDepth / size / size, mainColor == water);
    }

    /**
     * Each RGB channel is scaled by brightness/255 and alpha is kept, so a channel of 200 at
     * brightness 180 becomes 141.
     */
    public static int shade(int sample, int brightness) {
        return sample & 0xFF000000
                | ((sample >>> 16 & 0xFF) * brightness / 255) << 16
                | ((sample >>> 8 & 0xFF) * brightness / 255) << 8
                | ((sample & 0xFF) * brightness / 255);
    }

    /**
     * A map in dimension 2 shows only players in dimension 2, at their own coordinates. A player
     * in dimension 2 appears only on dimension 0 maps, pinned to the spawn point. Between
     * dimensions 0 and 1 coordinates scale by 8. Every other pair keeps the coordinates, and
     * players in dimension 1 are drawn red.
     */
    public static @Nullable MarkerPosition projectPlayer(int mapDimension, int playerDimension, double x, double z,
                                                         Vector3f spawn) {
        if (mapDimension == 2) {
            return playerDimension == 2 ? new MarkerPosition(x, z, Color.MAGENTA) : null;
        }
        if (playerDimension == 2) {
            return mapDimension == 0 ? new MarkerPosition(spawn.getX(), spawn.getZ(), Color.MAGENTA) : null;
        }
        if (mapDimension == 0 && playerDimension == 1) {
            return new MarkerPosition(x * 8, z * 8, Color.RED);
        }
        if (mapDimension == 1 && playerDimension == 0) {
            return new MarkerPosition(x / 8, z / 8, Color.WHITE);
        }
        return new MarkerPosition(x, z, playerDimension == 1 ? Color.RED : Color.WHITE);
    }

    private static @Nullable MapCursor cursor(CloudMapView view, double blockX, double blockZ, float yaw,
                                              String caption, MapCursorType type, Color color,
                                              @Nullable Player player) {
        // These are pixel offsets from the center. The cursor coordinates are doubled, rounded and
        // clamped to the byte range. At 2 blocks per pixel, 31 blocks east gives 15.5 pixels and a
        // cursor x of 31.
        double pixelX = (blockX - view.getCenterX()) / view.getScale().getBlocksPerPixel();
        double pixelY = (blockZ - view.getCenterZ()) / view.getScale().getBlocksPerPixel();
        int rotation = Math.floorMod((int) Math.floor(yaw * 16 / 360 + 0.5D), 16);
        // Past 63 pixels a frame is dropped, and a player becomes an off-map cursor with rotation
        // 0. At 320 pixels or more the player is dropped, unless the view has unlimited tracking,
        // in which case the cursor becomes off-limits.
        if (pixelX < -63 || pixelX > 63 || pixelY < -63 || pixelY > 63) {
            if (type == MapCursorType.FRAME) {
                return null;
            }
            type = MapCursorType.PLAYER_OFF_MAP;
            rotation = 0;
            if (Math.abs(pixelX) >= 320 || Math.abs(pixelY) >= 320) {
                if (!view.isUnlimitedTracking()) {
                    return null;
                }
                type = MapCursorType.PLAYER_OFF_LIMITS;
            }
        }
        return new MapCursor(
                (int) Math.clamp(Math.floor(pixelX * 2 + 0.5D), Byte.MIN_VALUE, Byte.MAX_VALUE),
                (int) Math.clamp(Math.floor(pixelY * 2 + 0.5D), Byte.MIN_VALUE, Byte.MAX_VALUE),
                rotation, type, caption, color, player);
    }

    /**
     * Holds the pixel's dominant color, its mean height, its mean water depth and whether the
     * dominant color is water.
     */
    private record Sample(int color, double height, int waterDepth, boolean water) {
    }

    /**
     * Holds block coordinates, already moved into the map's dimension, and the marker color.
     */
    public record MarkerPosition(double x, double z, Color color) {
    }
}
