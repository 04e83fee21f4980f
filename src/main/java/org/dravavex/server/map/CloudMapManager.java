/*
 * Keeps loaded map views in memory keyed by ID and stores each one as an NBT file named
 * map_<id>.dat through MapDataFiles. Fresh IDs come from a MapIdAllocator seeded above the highest
 * ID found on disk. A view enters the cache through create, copy or get; each fires
 * MapInitializeEvent, and create and copy also write the file at once. Players are subscribed
 * through request, and tick then sends each player the maps it holds or has subscribed to: in full
 * on the first tick after a request, otherwise through CloudMapView's diff.
 */
package org.dravavex.server.map;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import org.dravavex.api.blockentity.ItemFrame;
import org.dravavex.api.event.server.MapInitializeEvent;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.map.MapScale;
import org.dravavex.api.map.MapView;
import org.dravavex.api.map.Maps;
import org.dravavex.api.player.Player;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.CloudServer;
import org.dravavex.server.container.screen.CloudCartographyContainerScreen;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudMapManager implements Maps {

    private static final Logger log = LoggerFactory.getLogger(CloudMapManager.class);

    private final CloudServer server;
    private final Path directory;
    /**
     * Entries are only ever added, so get returns the same instance on every later call; copy
     * relies on this when it checks identity.
     */
    private final Map<Long, CloudMapView> maps = new HashMap<>();
    /**
     * Map IDs a player asked for through request, kept while the player can still view them.
     */
    private final Map<CloudPlayer, Set<Long>> subscriptions = new WeakHashMap<>();
    /** Maps requested by a player that are sent in full on the next tick. */
    private final Map<CloudPlayer, Set<Long>> pendingRequests = new WeakHashMap<>();
    private final MapIdAllocator ids;

    public CloudMapManager(CloudServer server, Path directory) {
        this.server = server;
        this.directory = Objects.requireNonNull(directory, "directory");
        try {
            // The next ID must lie above every ID reserved by a stored map.
            var nextId = 0L;
            // !notExists also passes when the directory's existence cannot be determined;
            // newDirectoryStream then throws, and the IOException is wrapped below.
            if (!Files.notExists(this.directory)) {
                try (var stream = Files.newDirectoryStream(this.directory, "map_*.dat")) {
                    for (var entry : stream) {
                        var name = entry.getFileName().toString();
                        try {
                            // The glob fixes the prefix and suffix, so map_42.dat yields
                            // substring(4, 6) = 42; a name like map_x.dat fails to parse and is
                            // skipped with a warning.
                            var id = Long.parseLong(name.substring(4, name.length() - 4));
                            if (id < 0) continue;
                            var data = MapDataFiles.read(entry, id);
                            // Each stored map also reserves the IDs of its larger scales, so the
                            // highest reserved ID decides the next free one. An empty mapIds array
                            // was already rejected by read.
                            var highestId = Arrays.stream(data.getLongArray("mapIds")).max().orElseThrow();
                            // addExact throws ArithmeticException if a stored ID is
                            // Long.MAX_VALUE, and that exception is not caught here.
                            nextId = Math.max(nextId, Math.addExact(highestId, 1));
                        } catch (NumberFormatException ignored) {
                            log.warn("Ignoring map file with an invalid identifier: {}", entry);
                        }
                    }
                }
            }
            this.ids = new MapIdAllocator(this.directory, nextId);
        } catch (IOException exception) {
            throw new IllegalStateException("Could not initialize map storage", exception);
        }
    }

    @Override
    public CloudMapView create(Level level, int centerX, int centerZ, MapScale scale) {
        return this.create(level, centerX, centerZ, scale, true);
    }

    public CloudMapView create(Level level, int centerX, int centerZ, MapScale scale, boolean tracking) {
        Objects.requireNonNull(scale, "scale");
        if (!(level instanceof CloudLevel cloudLevel) || level.getServer() != this.server) {
            throw new IllegalArgumentException("Level belongs to a different server");
        }
        // One ID for this map and one for each larger scale; the last MapScale constant reserves a
        // single ID and each smaller one reserves one more.
        var mapIds = this.ids.allocate(MapScale.values().length - scale.ordinal());
        var map = new CloudMapView(this, mapIds, level.getName(), cloudLevel.getDimension(),
                alignCenter(centerX, scale), alignCenter(centerZ, scale), scale, new int[128 * 128]);
        // Registered before the event fires, so a listener calling get(id) receives this same
        // view.
        this.maps.put(map.getId(), map);
        map.setTrackingPosition(tracking);
        // Marks the view dirty and clears its sent cache; the save at the end writes any changes
        // listeners made and clears dirty again.
        map.changed();
        this.server.getEventManager().fire(new MapInitializeEvent(map));
        this.save(map);
        return map;
    }

    @Override
    public Optional<MapView> get(long id) {
        // Negative IDs are never looked up on disk, matching the constructor, which skips negative
        // file names.
        if (id < 0) {
            return Optional.empty();
        }
        var map = this.maps.get(id);
        if (map != null) {
            return Optional.of(map);
        }
        var file = this.path(id);
        if (!Files.exists(file)) {
            return Optional.empty();
        }
        try {
            var data = MapDataFiles.read(file, id);
            int[] pixels = data.getIntArray("pixels");
            // save writes the base-2 exponent of blocks per pixel, and here that number indexes
            // MapScale.values(), so the round trip holds while each constant's ordinal equals that
            // exponent.
            int scale = data.getInt("scale");
            var mapIds = data.getLongArray("mapIds");
            map = new CloudMapView(this, mapIds, data.getString("level"), data.getInt("dimension"),
                    data.getInt("centerX"), data.getInt("centerZ"), MapScale.values()[scale], pixels);
            map.setLocked(data.getBoolean("locked"));
            map.setTrackingPosition(data.getBoolean("tracking"));
            map.setUnlimitedTracking(data.getBoolean("unlimitedTracking"));
            // The setters above call changed(), which sets dirty; saved() clears it so a freshly
            // loaded map is not written back by the next save().
            map.saved();
            this.maps.put(id, map);
            this.server.getEventManager().fire(new MapInitializeEvent(map));
            return Optional.of(map);
        } catch (IOException | RuntimeException exception) {
            // Any read or decode failure, including an out-of-range scale index, surfaces as
            // IllegalStateException rather than an empty result.
            throw new IllegalStateException("Could not load map " + id, exception);
        }
    }

    @Override
    public CloudMapView copy(MapView source) {
        return this.copy(source, source.getScale(), source.isLocked(), source.isTrackingPosition());
    }

    /**
     * Creates a copy of a map of this server with the given scale, lock and tracking state.
     * When the scale changes, the centre is aligned to the new scale and the terrain starts empty.
     */
    public CloudMapView copy(MapView source, MapScale scale, boolean locked, boolean tracking) {
        Objects.requireNonNull(scale, "scale");
        // Requires the exact instance this manager holds, not just a view with the same ID.
        if (!(source instanceof CloudMapView sourceMap) || this.maps.get(sourceMap.getId()) != sourceMap) {
            throw new IllegalArgumentException("Map belongs to a different server");
        }
        // A scaled-up copy reuses the source's reserved IDs for the larger scales while they are still unused;
        // otherwise a new range is allocated.
        var sourceIds = sourceMap.mapIds();
        var copiedLevels = scale.ordinal() - sourceMap.getScale().ordinal();
        // For a source at ordinal 0 with IDs [10, 11, 12, 13] copied to ordinal 2, copiedLevels is
        // 2. If 12 is neither loaded nor on disk, the copy takes [12, 13]. A same or smaller scale
        // always gets a new range.
        var ids = copiedLevels <= 0 || copiedLevels >= sourceIds.length
                || this.maps.containsKey(sourceIds[copiedLevels]) || Files.exists(this.path(sourceIds[copiedLevels]))
                ? this.ids.allocate(MapScale.values().length - scale.ordinal())
                : Arrays.copyOfRange(sourceIds, copiedLevels, sourceIds.length);
        var scaleChanged = scale != sourceMap.getScale();
        // The same scale keeps the terrain and centre, cloned so the two maps draw independently;
        // a new scale starts blank because each pixel covers a different area.
        var pixels = scaleChanged ? new int[128 * 128] : sourceMap.terrain().clone();
        var map = new CloudMapView(this, ids, sourceMap.levelName(), sourceMap.dimension(),
                scaleChanged ? alignCenter(sourceMap.getCenterX(), scale) : sourceMap.getCenterX(),
                scaleChanged ? alignCenter(sourceMap.getCenterZ(), scale) : sourceMap.getCenterZ(),
                scale, pixels);
        map.setLocked(locked);
        map.setTrackingPosition(tracking);
        map.setUnlimitedTracking(sourceMap.isUnlimitedTracking());
        this.maps.put(map.getId(), map);
        this.server.getEventManager().fire(new MapInitializeEvent(map));
        this.save(map);
        return map;
    }

    public void request(CloudPlayer player, long id) {
        // Players that are not spawned or online, and IDs the player cannot view, are ignored
        // without error; get may load the map from disk and throws if the file is unreadable.
        if (!player.spawned || !player.isOnline() || this.cannotView(player, id)) {
            return;
        }
        this.get(id).ifPresent(map -> {
            this.subscriptions.computeIfAbsent(player, unused -> new HashSet<>()).add(id);
            // subscriptions keeps the map in the player's tick updates, while pendingRequests
            // forces one full send on the next tick.
            this.pendingRequests.computeIfAbsent(player, unused -> new HashSet<>()).add(id);
        });
    }

    /** Presents the unfinished copy on the cartography output without registering it as an original map. */
    public void sendLockedPreview(CloudPlayer player, long sourceId, long previewId) {
        // The preview ID must not be reserved by the allocator, so it cannot coincide with a real
        // map's ID.
        if (!player.spawned || !player.isOnline() || !player.isAlive() || player.isSpectator() ||
                this.ids.isReserved(previewId) || !(player.getItemStackNetManager().getScreen() instanceof CloudCartographyContainerScreen screen)) {
            return;
        }
        var inventory = screen.getCartography();
        // mapId is null for non-map items, so Objects.equals is false for empty or unrelated
        // slots; the source map must sit in the input or additional slot.
        if (!Objects.equals(mapId(inventory.getInput()), sourceId) && !Objects.equals(mapId(inventory.getAdditional()), sourceId)) {
            return;
        }
        this.get(sourceId).filter(map -> !map.isLocked())
                .ifPresent(source -> ((CloudMapView) source).sendLockedPreview(player, previewId));
    }

    public void tick() {
        for (var player : this.server.getOnlinePlayers().values()) {
            if (!player.spawned) {
                continue;
            }
            var carried = new HashSet<Long>();
            // Only the selected item and the offhand drive terrain updates; the set gives a single
            // update when both hold the same map.
            var main = mapId(player.getInventory().getSelectedItem());
            var off = mapId(player.getOffhand().getOffhandItem());
            if (main != null) carried.add(main);
            if (off != null) carried.add(off);
            for (var id : carried) {
                this.get(id).ifPresent(map -> ((CloudMapView) map).updateTerrain(player));
            }

            var visible = visibleMapIds(player);
            var subscribed = this.subscriptions.get(player);
            if (subscribed != null) {
                // A subscription is dropped only when the map is in no open inventory and no
                // nearby item frame. visible is a fresh set, so adding the subscriptions to it
                // leaves the stored set unchanged.
                subscribed.removeIf(id -> !visible.contains(id) && this.cannotView(player, id));
                visible.addAll(subscribed);
            }
            for (var id : visible) {
                // remove returns true only once, so a requested map is sent in full on one tick
                // and afterwards as a diff against the last sent image.
                var forceUpdate = this.pendingRequests.get(player) != null && this.pendingRequests.get(player).remove(id);
                this.get(id).ifPresent(map -> ((CloudMapView) map).send(player, forceUpdate));
            }
            // Requests whose subscription was pruned above are discarded with the rest of the set.
            this.pendingRequests.remove(player);
        }
        // Offline players are purged here instead of waiting for the weak keys, which clear only
        // once the player object is collected.
        this.subscriptions.keySet().removeIf(player -> !player.isOnline());
        this.pendingRequests.keySet().removeIf(player -> !player.isOnline());
    }

    public void save() {
        for (var map : this.maps.values()) {
            // Only dirty views are written; a failed write throws out of this loop, so any maps
            // after it are not written in this pass.
            if (map.dirty()) {
                this.save(map);
            }
        }
    }

    private void save(CloudMapView map) {
        var data = NbtMap.builder()
                .putString("level", map.levelName())
                .putInt("dimension", map.dimension())
                .putInt("centerX", map.getCenterX())
                .putInt("centerZ", map.getCenterZ())
                .putInt("scale", Integer.numberOfTrailingZeros(map.getScale().getBlocksPerPixel()))
                .putLongArray("mapIds", map.mapIds())
                .putBoolean("locked", map.isLocked())
                .putBoolean("tracking", map.isTrackingPosition())
                .putBoolean("unlimitedTracking", map.isUnlimitedTracking())
                .putIntArray("pixels", map.terrain())
                .build();
        try {
            MapDataFiles.write(this.path(map.getId()), map.getId(), data);
            // Reached only after a successful write, so a failed write leaves the view dirty.
            map.saved();
        } catch (IOException exception) {
            throw new IllegalStateException("Could not save map " + map.getId(), exception);
        }
    }

    private boolean cannotView(CloudPlayer player, long id) {
        // Maps in any open inventory or the offhand are viewable. Otherwise the map must be in an
        // item frame in the player's level, within 128 blocks, checked as squared distance against
        // 16384.
        if (visibleMapIds(player).contains(id)) {
            return false;
        }
        for (var blockEntity : player.getLevel().getBlockEntities()) {
            if (blockEntity instanceof ItemFrame frame && Objects.equals(mapId(frame.getItem()), id) &&
                    frame.getPosition().toFloat().distanceSquared(player.getPosition()) <= 128 * 128) {
                return false;
            }
        }
        return true;
    }

    public static boolean carries(Player player, long id) {
        // Unlike visibleMapIds, this checks only the offhand and the player's own inventory, not
        // other open containers.
        if (Objects.equals(mapId(player.getOffhand().getOffhandItem()), id)) {
            return true;
        }
        for (var item : player.getInventory().getContents()) {
            if (Objects.equals(mapId(item), id)) {
                return true;
            }
        }
        return false;
    }

    /** Collects the IDs of maps in the offhand and in every inventory the player has access to. */
    private static Set<Long> visibleMapIds(CloudPlayer player) {
        var inventories = player.getItemStackNetManager().getAllInventories();
        inventories.add(player.getContainer());
        var ids = new HashSet<Long>();
        var off = mapId(player.getOffhand().getOffhandItem());
        if (off != null) ids.add(off);
        for (var inventory : inventories) {
            for (var item : inventory.getContents()) {
                var id = mapId(item);
                if (id != null) ids.add(id);
            }
        }
        return ids;
    }

    public static Long mapId(ItemStack item) {
        // Returns null for any item that is not a filled map, which callers use to skip empty and
        // unrelated slots.
        return item.getType() == ItemTypes.FILLED_MAP ? item.get(ItemDataComponents.MAP_ID) : null;
    }

    /**
     * Aligns a coordinate to the centre of the map grid cell it falls into at the given scale.
     */
    public static int alignCenter(int coordinate, MapScale scale) {
        var size = 128 * scale.getBlocksPerPixel();
        var aligned = Math.floorDiv(coordinate + 64L, size);
        // Grid cells are 128 * blocksPerPixel blocks wide and start at -64. At 1 block per pixel,
        // 100 gives floorDiv(164, 128) = 1 and centre 128, while -70 gives floorDiv(-6, 128) = -1
        // and centre -128. toIntExact throws if the centre leaves the int range.
        return Math.toIntExact(aligned * size + size / 2 - 64);
    }

    public CloudServer server() {
        return this.server;
    }

    public long[] allocateMapIds(long id, MapScale scale) {
        // Keeps id at index 0 and allocates new IDs only for the larger scales, one fewer than
        // create reserves.
        var zooms = this.ids.allocate(MapScale.values().length - scale.ordinal() - 1);
        var ids = new long[zooms.length + 1];
        ids[0] = id;
        System.arraycopy(zooms, 0, ids, 1, zooms.length);
        return ids;
    }

    private Path path(long id) {
        return this.directory.resolve("map_" + id + ".dat");
    }
}
