/*
 * Represents one map: its terrain pixels, which the manager saves, its world position and scale,
 * and an ordered list of renderers. render runs each renderer on its cached canvas and layers the
 * results into one 128 by 128 image with cursors. send passes that image and the player's last
 * SentMap to MapPacketFactory, which may return no packet, and keeps the image as the next
 * baseline. changed() marks the map dirty for saving and clears every baseline, so each player's
 * next send is complete.
 */
package org.dravavex.server.map;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.map.MapCursor;
import org.dravavex.api.map.MapRenderer;
import org.dravavex.api.map.MapScale;
import org.dravavex.api.map.MapView;
import org.dravavex.api.player.Player;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudMapView implements MapView {
    private static final Logger log = LoggerFactory.getLogger(CloudMapView.class);

    private final CloudMapManager manager;
    private final long id;
    private final int[] terrain;
    /**
     * Kept in insertion order, which is also drawing order: later renderers are composited on top.
     */
    private final List<MapRenderer> renderers = new ArrayList<>();
    /**
     * Keyed by renderer identity. Each inner map holds one canvas per viewer, and a non-contextual
     * renderer's canvas sits under the null key, shared by all players.
     */
    private final Map<MapRenderer, Map<Player, CloudMapCanvas>> canvases = new IdentityHashMap<>();
    /**
     * Last image sent to each player, used as the baseline for diffs.
     */
    private final Map<CloudPlayer, SentMap> sent = new WeakHashMap<>();
    /**
     * Index 0 is always this map's own ID; the rest belong to the larger scales and are replaced
     * when the centre, scale or level changes.
     */
    private long[] mapIds;
    private String levelName;
    private int dimension;
    private int centerX;
    private int centerZ;
    private MapScale scale;
    private boolean locked;
    private boolean tracking = true;
    private boolean unlimitedTracking;
    private boolean dirty;

    public CloudMapView(CloudMapManager manager, long[] mapIds, String levelName, int dimension, int centerX, int centerZ, MapScale scale, int[] terrain) {
        this.manager = manager;
        // The ID array is cloned, but terrain is kept as given, so the caller's array becomes the
        // live terrain. The terrain renderer is added first, so it lies beneath every renderer
        // added later.
        this.id = mapIds[0];
        this.mapIds = mapIds.clone();
        this.levelName = levelName;
        this.dimension = dimension;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.terrain = terrain;
        this.addRenderer(new MapTerrainRenderer());
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public ItemStack createItem() {
        return ItemStack.builder(ItemTypes.FILLED_MAP)
                .setData(ItemDataComponents.MAP_ID, this.id)
                .setData(ItemDataComponents.MAP_TRACKING_POSITION, this.tracking)
                .build();
    }

    @Override
    public @Nullable CloudLevel getLevel() {
        return this.manager.server().getLevelByName(this.levelName);
    }

    @Override
    public void setLevel(Level level) {
        Objects.requireNonNull(level, "level");
        if (!(level instanceof CloudLevel cloudLevel) || level.getServer() != this.manager.server()) {
            throw new IllegalArgumentException("Level belongs to a different server");
        }
        // Same effect as changed(), plus new larger-scale IDs; this runs even when the level is
        // unchanged.
        this.mapIds = this.manager.allocateMapIds(this.id, this.scale);
        this.levelName = level.getName();
        this.dimension = cloudLevel.getDimension();
        this.dirty = true;
        this.sent.clear();
    }

    @Override
    public int getCenterX() {
        return this.centerX;
    }

    @Override
    public int getCenterZ() {
        return this.centerZ;
    }

    @Override
    public void setCenterX(int centerX) {
        if (this.centerX == centerX) {
            return;
        }
        // An equal value returned above without touching the IDs; otherwise new larger-scale IDs
        // are allocated before the centre moves.
        this.mapIds = this.manager.allocateMapIds(this.id, this.scale);
        this.centerX = centerX;
        this.changed();
    }

    @Override
    public void setCenterZ(int centerZ) {
        if (this.centerZ == centerZ) {
            return;
        }
        this.mapIds = this.manager.allocateMapIds(this.id, this.scale);
        this.centerZ = centerZ;
        this.changed();
    }

    @Override
    public MapScale getScale() {
        return this.scale;
    }

    @Override
    public void setScale(MapScale scale) {
        if (this.scale == scale) return;
        Objects.requireNonNull(scale, "scale");
        // Allocated before any field changes, so a failed allocation leaves the map as it was; the
        // ID count follows the new scale.
        var ids = this.manager.allocateMapIds(this.id, scale);
        this.scale = scale;
        this.mapIds = ids;
        this.changed();
    }

    @Override
    public boolean isLocked() {
        return this.locked;
    }

    @Override
    public void setLocked(boolean locked) {
        if (this.locked == locked) {
            return;
        }
        this.locked = locked;
        this.changed();
    }

    @Override
    public boolean isTrackingPosition() {
        return this.tracking;
    }

    @Override
    public void setTrackingPosition(boolean tracking) {
        if (this.tracking == tracking) {
            return;
        }
        this.tracking = tracking;
        this.changed();
    }

    @Override
    public boolean isUnlimitedTracking() {
        return this.unlimitedTracking;
    }

    @Override
    public void setUnlimitedTracking(boolean unlimitedTracking) {
        if (this.unlimitedTracking == unlimitedTracking) {
            return;
        }
        this.unlimitedTracking = unlimitedTracking;
        this.changed();
    }

    @Override
    public List<MapRenderer> getRenderers() {
        return List.copyOf(this.renderers);
    }

    @Override
    public void addRenderer(MapRenderer renderer) {
        Objects.requireNonNull(renderer, "renderer");
        // Checked by identity through canvases, so the same instance is added and initialized only
        // once.
        if (this.canvases.containsKey(renderer)) {
            return;
        }
        this.renderers.add(renderer);
        this.canvases.put(renderer, new WeakHashMap<>());
        renderer.initialize(this);
    }

    @Override
    public boolean removeRenderer(MapRenderer renderer) {
        // Dropping the canvases entry discards every canvas that renderer drew on.
        if (this.canvases.remove(renderer) == null) {
            return false;
        }
        this.renderers.removeIf(current -> current == renderer);
        return true;
    }

    @Override
    public void send(Player player) {
        if (!(player instanceof CloudPlayer cloudPlayer) || player.getServer() != this.manager.server()) {
            throw new IllegalArgumentException("Player belongs to a different server");
        }
        // Sends through the public API always carry the full image.
        this.send(cloudPlayer, true);
    }

    /** Performs the initial terrain update around the player. */
    public void initializeTerrain(CloudPlayer player) {
        this.updateTerrain(player, true);
    }

    /** Updates the terrain around the player. */
    public void updateTerrain(CloudPlayer player) {
        this.updateTerrain(player, false);
    }

    private void updateTerrain(CloudPlayer player, boolean initialize) {
        var level = this.getLevel();
        // Locked maps, maps whose level is not loaded and players in another level get no terrain
        // update.
        if (this.locked || level == null || player.getLevel() != level) {
            return;
        }
        // Iterates a copy so renderers may be added or removed during the update; only
        // MapTerrainRenderer instances take part.
        for (var renderer : List.copyOf(this.renderers)) {
            if (renderer instanceof MapTerrainRenderer terrain) {
                terrain.updateTerrain(this, level, player, initialize);
            }
        }
    }

    public void send(CloudPlayer player, boolean forceUpdate) {
        // Only online, spawned players receive map data
        if (!player.isOnline() || !player.spawned) {
            return;
        }

        var map = this.render(player);
        // A null previous makes the factory build the full image instead of a diff.
        var previous = forceUpdate ? null : this.sent.get(player);
        var packet = MapPacketFactory.create(this, this.dimension, this.mapIds, map.pixels(), map.cursors(), previous);
        if (packet != null) {
            player.sendPacket(packet);
        }
        // Stored even when no packet was needed, so the next diff starts from this image.
        this.sent.put(player, map);
    }

    public void sendLockedPreview(CloudPlayer player, long previewId) {
        var map = this.render(player);
        // The preview is not recorded in sent, so later diffs ignore it.
        player.sendPacket(MapPacketFactory.createLockedCopy(this, this.dimension, this.mapIds, map.pixels(), previewId));
    }

    private SentMap render(CloudPlayer player) {
        var pixels = new int[128 * 128];
        var cursors = new ArrayList<MapCursor>();
        for (var renderer : List.copyOf(this.renderers)) {
            var viewers = this.canvases.get(renderer);
            if (viewers == null) continue;
            var viewer = renderer.isContextual() ? player : null;
            // Canvases are reused between renders, so a renderer's pixels persist unless it
            // redraws them.
            var canvas = viewers.computeIfAbsent(viewer, unused -> new CloudMapCanvas(this));
            // base is a snapshot of the layers below, taken before this renderer draws.
            canvas.setBase(pixels.clone());
            try {
                renderer.render(this, canvas, player);
            } catch (RuntimeException exception) {
                log.error("Could not render map {} using {}", this.id, renderer.getClass().getName(), exception);
                // A renderer that throws contributes neither pixels nor cursors to this render.
                continue;
            }
            canvas.compositeInto(pixels);
            cursors.addAll(canvas.getCursors());
        }
        return new SentMap(pixels, List.copyOf(cursors));
    }

    public void changed() {
        this.dirty = true;
        this.sent.clear();
    }

    public int[] terrain() {
        // Returns the live array, not a copy; writes through it do not set dirty, unlike
        // updatePixel.
        return this.terrain;
    }

    public long[] mapIds() {
        // Returns a copy, so callers cannot alter the stored IDs.
        return this.mapIds.clone();
    }

    /**
     * Returns whether the backing terrain pixel actually changed.
     */
    public boolean updatePixel(int x, int y, int color) {
        // There is no bounds check here, so an x of 128 or more lands in the next row. It sets
        // dirty but leaves sent alone, so players get the pixel through the normal diff.
        var index = y * 128 + x;
        if (this.terrain[index] == color) {
            return false;
        }
        this.terrain[index] = color;
        this.dirty = true;
        return true;
    }

    public String levelName() {
        return this.levelName;
    }

    public int dimension() {
        return this.dimension;
    }

    public boolean dirty() {
        return this.dirty;
    }

    public void saved() {
        this.dirty = false;
    }

    /**
     * Pixels and cursors as last rendered for one player.
     */
    public record SentMap(int[] pixels, List<MapCursor> cursors) {
    }
}
