/*
 * Drives a cartography table through a TestClient that sends text commands and awaits the server's
 * packets, while the test reads and sets the player's inventory on the server thread through
 * RunningLevel. Requests move items between inventory slots and the table's input slot 12,
 * additional slot 13 and result slot 50, and each is judged by the response that carries its id.
 * The second test renames a map, logs out, waits until the server has dropped the player and logs
 * in again to check the name.
 */
package org.dravavex.server.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.map.MapScale;
import org.dravavex.server.block.component.RunningLevel;
import org.dravavex.server.map.CloudMapManager;
import org.dravavex.server.map.CloudMapView;
import org.dravavex.server.network.TestClient;
import org.dravavex.server.player.CloudPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A cartography table used by a player of the stand-in client, who moves items from its inventory into the table, takes
 * the results and names them through the stand-in client.
 */
class CartographyTableTest {

    @TempDir
    Path directory;

    @Test
    void theTableCopiesZoomsLocksMakesLocatorMapsRenamesRefusesTheRestAndGivesItsItemsBack() {
        // Resources close in reverse order, so the client leaves before the server shuts down.
        try (RunningLevel running = RunningLevel.start(directory); TestClient client = running.login("Steve")) {
            running.server.dispatchConsoleLine("setblock 2 64 2 minecraft:cartography_table");
            ItemStack map = running.call(() -> {
                CloudPlayer steve = running.player("Steve");
                CloudMapView created = running.server.maps().create(steve.getLevel(), 0, 0, MapScale.CLOSEST, true);
                created.initializeTerrain(steve);
                // Slots 0 to 6 hold a map, an empty map, three paper, a glass pane, a compass, a
                // map at the farthest scale and stone.
                List<ItemStack> items = List.of(created.createItem(), ItemStack.from(ItemTypes.EMPTY_MAP), ItemStack.from(ItemTypes.PAPER, 3),
                        ItemStack.from(ItemTypes.GLASS_PANE), ItemStack.from(ItemTypes.COMPASS),
                        running.server.maps().create(steve.getLevel(), 0, 0, MapScale.FARTHEST).createItem(), ItemStack.from(ItemTypes.STONE));
                for (int slot = 0; slot < items.size(); slot++) {
                    steve.getInventory().setItem(slot, items.get(slot));
                }
                return items.get(0);
            });
            client.send("use 2 64 2 up");
            assertEquals("ContainerOpenPacket(id=1, type=CARTOGRAPHY, blockPosition=Vector3i[x=2, y=64, z=2], uniqueEntityId=-1)",
                    client.await("ContainerOpenPacket"));

            // A map and an empty map give two copies of the map.
            assertTrue(request(client, "put -1 0 cartography_input 12 1") && request(client, "put -3 1 cartography_additional 13 1"));
            assertTrue(request(client, "take -5 cartography_result 50 9 2"));
            // Two copies came out, and the original map was used up from slot 0.
            assertEquals(map.withCount(2), item(running, 9));
            assertEquals(ItemStack.EMPTY, item(running, 0));

            // With paper, a zoomed-out copy, drawn around the player.
            assertTrue(request(client, "put -7 9 cartography_input 12 1") && request(client, "put -9 2 cartography_additional 13 1"));
            assertTrue(request(client, "take -11 cartography_result 50 10 1"));
            CloudMapView zoomed = copy(running, 10);
            assertEquals(MapScale.CLOSE, zoomed.getScale());
            // Index 32 * 128 + 32 is the pixel at 32, 32 of the 128-wide map, and a non-zero value
            // there shows terrain was drawn.
            assertNotEquals(0, zoomed.terrain()[32 * 128 + 32]);

            // With a glass pane, a locked copy, shown beforehand under the client's id.
            assertTrue(request(client, "put -13 9 cartography_input 12 1") && request(client, "put -15 3 cartography_additional 13 1"));
            // The preview asks for the result under map id 1000, and the data packet for that id
            // must already show the copy as locked.
            client.send("preview 0 1000");
            assertTrue(client.await("ClientboundMapItemDataPacket(uniqueMapId=1000,").contains("locked=true"));
            assertTrue(request(client, "take -17 cartography_result 50 11 1"));
            assertTrue(copy(running, 11).isLocked());

            // Paper and a compass give an empty locator map.
            assertTrue(request(client, "put -19 2 cartography_input 12 1") && request(client, "put -21 4 cartography_additional 13 1"));
            assertTrue(request(client, "take -23 cartography_result 50 12 1"));
            assertEquals(ItemStack.builder(ItemTypes.EMPTY_MAP).setData(ItemDataComponents.MAP_TRACKING_POSITION, true).build(), item(running, 12));

            // A map alone is renamed.
            ItemStack zoomedItem = item(running, 10);
            assertTrue(request(client, "put -25 10 cartography_input 12 1") && request(client, "rename -27 Atlas"));
            assertTrue(request(client, "take -29 cartography_result 50 13 1"));
            assertEquals(zoomedItem.toBuilder().setData(ItemDataComponents.CUSTOM_NAME, "Atlas").build(), item(running, 13));

            // The farthest map can't be zoomed out, nor paper go with stone; an even request id is refused.
            assertTrue(request(client, "put -31 5 cartography_input 12 1") && request(client, "put -33 2 cartography_additional 13 1"));
            assertFalse(request(client, "take -35 cartography_result 50 14 1"));
            // The farthest map returns to slot 5 and the stone from slot 6 takes its place, and
            // stone with paper gives no result.
            assertTrue(request(client, "take -37 cartography_input 12 5 1") && request(client, "put -39 6 cartography_input 12 1"));
            assertFalse(request(client, "take -41 cartography_result 50 14 1"));
            // -2 is even, so the request is refused.
            assertFalse(request(client, "take -2 cartography_input 12 6 1"));

            client.send("close");
            client.await("ContainerClosePacket(id=1)");
            List<ItemStack> left = running.call(() -> running.player("Steve").getInventory().getContents());
            // Closing the table gives back what was left in it, the stone and the last paper.
            assertTrue(left.contains(ItemStack.from(ItemTypes.STONE)) && left.contains(ItemStack.from(ItemTypes.PAPER)), left.toString());
        }
    }

    @Test
    void aRenamedMapReachesTheClientWithItsNameAndKeepsItAfterTheHolderLeaves() {
        try (RunningLevel running = RunningLevel.start(directory)) {
            try (TestClient client = running.login("Steve")) {
                running.server.dispatchConsoleLine("setblock 2 64 2 minecraft:cartography_table");
                running.run(() -> running.player("Steve").getInventory().setItem(0,
                        running.server.maps().create(running.level, 0, 0, MapScale.CLOSEST).createItem()));
                client.send("use 2 64 2 up");
                client.await("ContainerOpenPacket");
                // Everything after the request id is the name, so the space is kept.
                assertTrue(request(client, "put -1 0 cartography_input 12 1") && request(client, "rename -3 Atlas Z"));
                assertTrue(request(client, "take -5 cartography_result 50 1 1"));
                assertTrue(client.line("InventorySlotPacket(containerId=0, slot=1,").contains("Name:\"Atlas Z\""));
            }
            // The next login starts only after the server has dropped the first player, so the
            // name must come from what the server kept.
            running.awaitOnServer(() -> running.server.getOnlinePlayers().isEmpty(), 10);
            try (TestClient client = running.login("Steve")) {
                assertEquals("Atlas Z", item(running, 1).get(ItemDataComponents.CUSTOM_NAME));
            }
        }
    }

    /**
     * Sends the request line, whose second word is its id, and tells whether the server carried it
     * out.
     */
    private static boolean request(TestClient client, String line) {
        client.send(line);
        // The id is taken from the second word of the line, and the awaited response is the one
        // that names it, so earlier responses don't count.
        return client.await("ItemStackResponsePacket(requestId=" + line.split(" ")[1] + ",").endsWith("success=true)");
    }

    private static ItemStack item(RunningLevel running, int slot) {
        return running.call(() -> running.player("Steve").getInventory().getItem(slot));
    }

    private static CloudMapView copy(RunningLevel running, int slot) {
        // The map id read from the item's data finds the map view in the server's map manager.
        return running.call(() -> (CloudMapView) running.server.maps().get(CloudMapManager.mapId(item(running, slot))).orElseThrow());
    }
}
