/*
 * Runs a level with logged-in clients to check maps end to end: maps made by using empty maps or
 * through the map api, their ids, saved files, marker decorations, partial redraws after a block
 * change, reloading after a restart, and plugin renderers. Map and inventory work runs on the
 * server thread through runOnServerThread or call, and the clients' printed packet lines are
 * matched by prefix.
 */
package org.dravavex.server.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dravavex.api.Server;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.map.MapCanvas;
import org.dravavex.api.map.MapCursor;
import org.dravavex.api.map.MapCursorType;
import org.dravavex.api.map.MapRenderer;
import org.dravavex.api.map.MapScale;
import org.dravavex.api.map.MapView;
import org.dravavex.api.player.Player;
import org.dravavex.server.block.component.RunningLevel;
import org.dravavex.server.network.TestClient;
import org.dravavex.server.player.CloudPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Maps made as the empty map's use makes them, held by a player of the stand-in client, and maps
 * made through the api as a plugin makes them.
 */
class MapsTest {

    /**
     * Pulls the changed rectangle out of a printed map packet.
     */
    private static final Pattern AREA = Pattern.compile("xOffset=(\\d+), yOffset=(\\d+), width=(\\d+), height=(\\d+)");

    @TempDir
    Path directory;

    @Test
    void aMapIsDrawnSavedAndSentToItsHolderWithItsMarkersAndRedrawnAfterABlockChange() {
        try (RunningLevel running = RunningLevel.start(directory); TestClient client = running.login("Steve")) {
            // Empty locator maps: the maps they make mark their holder.
            ItemStack empty = ItemStack.builder(ItemTypes.EMPTY_MAP).amount(2).setData(ItemDataComponents.MAP_TRACKING_POSITION, true).build();
            // Inventory changes are made on the server thread.
            running.server.runOnServerThread(() -> running.player("Steve").getInventory().setItem(0, empty));
            // Each use turns one empty map from the stack into a new map.
            client.send("use");
            client.send("use");
            String held = mapPacket(client, 0);
            // The holder's marker is labelled with the player's name.
            assertTrue(held.contains("width=128, height=128") && held.contains("image=0, rotation=0, xOffset=1, yOffset=1, label=Steve"), held);
            // The second empty map, the last of the stack, takes its slot as the next map.
            mapPacket(client, 5);
            // After both uses, slot 0 holds map 5 and slot 1 holds map 0.
            assertEquals(List.of(5L, 0L), running.call(() -> List.of(mapId(running.player("Steve"), 0), mapId(running.player("Steve"), 1))));
            List<CloudMapView> maps = running.call(() -> {
                CloudPlayer steve = running.player("Steve");
                List<CloudMapView> all = new ArrayList<>();
                // Steve is off the first of these maps, and far off the other two.
                for (int centerX : new int[]{200, 1000, 1000}) {
                    // The last argument is true, which the decorations below depend on.
                    all.add(running.server.maps().create(steve.getLevel(), centerX, 0, MapScale.CLOSEST, true));
                }
                all.get(1).setUnlimitedTracking(true);
                for (int slot = 0; slot < all.size(); slot++) {
                    steve.getInventory().setItem(slot + 2, all.get(slot).createItem());
                }
                return all;
            });
            // Ids rise by 5 per map here: the two used maps took 0 and 5, so these three get 10,
            // 15 and 20.
            assertEquals(List.of(10L, 15L, 20L), maps.stream().map(CloudMapView::getId).toList());
            // Map 0 and the id counter already have files under the level's data folder.
            Path data = directory.resolve("levels/world/data");
            assertTrue(Files.exists(data.resolve("map_0.dat")) && Files.exists(data.resolve("idcounts.dat")));
            // Index 64 * 128 + 64 = 8256 is the centre pixel of the 128-wide image, which must
            // have been drawn.
            assertNotEquals(0, running.call(() -> ((CloudMapView) running.server.maps().get(0).orElseThrow()).terrain()[64 * 128 + 64]));
            // On map 10, centred at x 200, the holder is off the map and gets marker image 6, held
            // at offset -128.
            assertTrue(mapPacket(client, 10).contains("image=6, rotation=0, xOffset=-128"));
            // Map 15 has unlimited tracking, so its far-off holder still gets a marker, image 13.
            assertTrue(mapPacket(client, 15).contains("image=13"));
            // Map 20, far away and without unlimited tracking, shows no markers.
            assertTrue(mapPacket(client, 20).contains("decorations=[]"));

            // The tick is taken before the change so the redraw delay can be measured in ticks.
            int changed = running.server.getTick();
            running.server.dispatchConsoleLine("setblock 10 63 10 minecraft:gold_block");
            Matcher area = AREA.matcher(client.await("ClientboundMapItemDataPacket(uniqueMapId=5,"));
            // The redraw must arrive within 20 ticks of the block change.
            assertTrue(running.server.getTick() - changed <= 20);
            assertTrue(area.find());
            int x = Integer.parseInt(area.group(1));
            int y = Integer.parseInt(area.group(2));
            // The sent rectangle must contain pixel (74, 74), where the changed block falls on map
            // 5.
            assertTrue(x <= 74 && 74 < x + Integer.parseInt(area.group(3)) && y <= 74 && 74 < y + Integer.parseInt(area.group(4)), area.group());
        }
    }

    @Test
    void aMapComesBackAfterARestartOnItsFileAndInTheInventoryAndNewIdsFollowTheStoredOnes() throws IOException {
        ItemStack held;
        // The first run only creates and hands out maps; closing it saves them.
        try (RunningLevel running = RunningLevel.start(directory); TestClient client = running.login("Steve")) {
            held = running.call(() -> {
                CloudPlayer steve = running.player("Steve");
                running.server.maps().create(steve.getLevel(), 100, -50, MapScale.NORMAL, false).setLocked(true);
                steve.getInventory().setItem(0, running.server.maps().create(steve.getLevel(), 0, 0, MapScale.CLOSEST, true).createItem());
                return steve.getInventory().getItem(0);
            });
        }
        // Without the counter, the stored map's reserved ids decide the next one.
        Files.delete(directory.resolve("levels/world/data/idcounts.dat"));
        try (RunningLevel running = RunningLevel.start(directory)) {
            MapView map = running.call(() -> running.server.maps().get(0).orElseThrow());
            // The requested centre (100, -50) comes back as (192, 192), so the stored centre is
            // the one the map settled on at creation, along with locked true and tracking false.
            assertEquals(List.of(MapScale.NORMAL, 192, 192, true, false),
                    List.of(map.getScale(), map.getCenterX(), map.getCenterZ(), map.isLocked(), map.isTrackingPosition()));
            // With the counter file deleted, the next map id comes out as 8.
            assertEquals(8, running.call(() -> running.server.maps().create(running.server.getDefaultLevel(), 0, 0, MapScale.CLOSEST).getId()));
            try (TestClient client = running.login("Steve")) {
                // The whole item, map id included, must match after the inventory is loaded again.
                assertEquals(held, running.call(() -> running.player("Steve").getInventory().getItem(0)));
            }
        }
    }

    @Test
    void aPluginsRenderersDrawPixelsAndACursorForTheHoldersAndAContextualOneForEachViewer() {
        try (RunningLevel running = RunningLevel.start(directory); TestClient steve = running.login("Steve");
             TestClient alex = running.login("Alex")) {
            Server api = running.server;
            // Single-element arrays let the anonymous renderers share values with the test.
            boolean[] drawing = new boolean[1];
            Color[] blended = new Color[1];
            running.call(() -> {
                MapView map = api.maps().create(running.server.getDefaultLevel(), 10_000, 10_000, MapScale.CLOSEST);
                // A renderer made with false draws the same for every holder; it clears the
                // cursors first so only its own cursor is sent.
                map.addRenderer(new MapRenderer(false) {
                    @Override
                    public void render(MapView view, MapCanvas canvas, Player player) {
                        canvas.getCursors().clear();
                        if (drawing[0]) {
                            canvas.setPixelColor(5, 7, Color.RED);
                            canvas.setPixelColor(10, 10, new Color(255, 255, 255, 100));
                            canvas.getCursors().add(new MapCursor(10, 20, 4, MapCursorType.FRAME, "plugin", Color.BLUE, null));
                        }
                    }
                });
                // A renderer made with true draws per player, so Steve's green pixel lands at
                // column 30 and Alex's at column 40.
                map.addRenderer(new MapRenderer(true) {
                    @Override
                    public void render(MapView view, MapCanvas canvas, Player player) {
                        if (drawing[0]) {
                            canvas.setPixelColor(player.getName().equals("Steve") ? 30 : 40, 30, Color.GREEN);
                            canvas.setPixelColor(10, 10, new Color(255, 255, 255, 100));
                        }
                    }
                });
                // Sees the two translucent white pixels blended over each other.
                map.addRenderer(new MapRenderer(false) {
                    @Override
                    public void render(MapView view, MapCanvas canvas, Player player) {
                        // Reads the base colour at (10, 10) after the two renderers above have
                        // drawn their translucent white there.
                        blended[0] = canvas.getBasePixelColor(10, 10);
                    }
                });
                running.player("Steve").getInventory().setItem(0, map.createItem());
                return running.player("Alex").getInventory().addItem(map.createItem());
            });
            String prefix = "ClientboundMapItemDataPacket(uniqueMapId=0,";
            // Both clients get the blank map first, so the next packet they receive carries the
            // drawing.
            steve.await(prefix);
            alex.await(prefix);
            // The flag is set on the server thread, where the renderers read it.
            running.server.runOnServerThread(() -> drawing[0] = true);
            String cursor = "decorations=[MapDecoration(image=7, rotation=4, xOffset=10, yOffset=20, label=plugin, color=" + Color.BLUE.getRGB() + ")]";
            String seen = steve.await(prefix);
            // The rectangle runs from the red pixel (5, 7) to the green one at row 30: for Steve,
            // columns 5 to 30 give width 26 and rows 7 to 30 give height 24; for Alex, columns 5
            // to 40 give width 36.
            assertTrue(seen.contains(cursor) && seen.contains("xOffset=5, yOffset=7, width=26, height=24"), seen);
            assertTrue(alex.await(prefix).contains("xOffset=5, yOffset=7, width=36, height=24"));
            // Two white layers at alpha 100 give 100 + 100 × 155 / 255 ≈ 160.78, kept as 160.
            assertEquals(new Color(255, 255, 255, 160), running.call(() -> blended[0]));
        }
    }

    private static long mapId(CloudPlayer player, int slot) {
        // Reads the map id component of the item in the slot.
        return player.getInventory().getItem(slot).get(ItemDataComponents.MAP_ID);
    }

    /**
     * The first packet of the map the client was sent.
     */
    private static String mapPacket(TestClient client, long id) {
        String prefix = "ClientboundMapItemDataPacket(uniqueMapId=" + id + ",";
        // Lines already read are searched first, since an earlier await may have passed this map's
        // packet; otherwise it waits for the packet.
        return client.count(prefix) > 0 ? client.line(prefix) : client.await(prefix);
    }
}
