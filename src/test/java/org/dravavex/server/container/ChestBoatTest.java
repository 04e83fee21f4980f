/*
 * Runs the same world directory through three server starts, in order, since each start reads what
 * the one before it saved. The first start spawns a chest boat holding stone. Between starts the
 * test rewrites level.dat into the game's form. The second start must import the world, and its
 * logged-in client opens the boat and moves dirt into it. The third start checks that both stacks
 * are in the boat.
 */
package org.dravavex.server.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;
import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.block.component.RunningLevel;
import org.dravavex.server.entity.vehicle.EntityChestBoat;
import org.dravavex.server.level.provider.leveldb.serializer.LevelDBDataSerializer;
import org.dravavex.server.network.TestClient;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A chest boat in a game LevelDB world that the server imports at start. The world is made by a
 * server of this project, whose storage is the game's, and then given the game's level.dat.
 */
class ChestBoatTest {

    private static final ItemStack STONE = ItemStack.from(ItemTypes.STONE, 5);
    private static final ItemStack DIRT = ItemStack.from(ItemTypes.DIRT, 2);

    @TempDir
    Path directory;

    @Test
    void aChestBoatOfAnImportedWorldOpensItsStorageToAPlayerAndKeepsWhatIsPutIn() throws IOException {
        try (RunningLevel running = RunningLevel.start(directory)) {
            running.call(() -> {
                // The boat stands at x 3.5, z 3.5, so its block position is x 3, y 64, z 3, which
                // the open packet must report.
                EntityChestBoat boat = (EntityChestBoat) CloudEntityRegistry.get().newEntity(EntityTypes.CHEST_BOAT,
                        Location.from(3.5f, 64, 3.5f, 0, 0, running.server.getDefaultLevel()));
                boat.getInventory().setItem(0, STONE);
                boat.spawn();
                return boat;
            });
        }
        Path levelDat = directory.resolve("levels/world/level.dat");
        NbtMapBuilder metadata = LevelDBDataSerializer.readMetadata(levelDat).toBuilder();
        // With this key gone and lastOpenedWithVersion set to 1, 21, 0, the file looks like one
        // the game wrote, so the next start takes the world for an import and backs it up.
        metadata.remove("CloudburstStorageVersion");
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        try (NBTOutputStream output = NbtUtils.createWriterLE(payload)) {
            output.writeTag(metadata.putList("lastOpenedWithVersion", NbtType.INT, List.of(1, 21, 0)).build());
        }
        // The NBT is preceded by an 8-byte little-endian header: the int 10, then the payload's
        // byte count. A 300-byte payload gives a 308-byte file.
        Files.write(levelDat, ByteBuffer.allocate(8 + payload.size()).order(ByteOrder.LITTLE_ENDIAN).putInt(10).putInt(payload.size())
                .put(payload.toByteArray()).array());

        try (RunningLevel running = RunningLevel.start(directory); TestClient client = running.login("Steve")) {
            assertTrue(Files.isDirectory(directory.resolve("levels/.world.import-backup")));
            // The dirt in the player's slot 0 is the stack that the put request later moves into
            // the boat.
            running.server.runOnServerThread(() -> running.player("Steve").getInventory().setItem(0, DIRT));
            String added = client.line("AddEntityPacket(uniqueEntityId=");
            // The id is the text between the first '=' and the first ','.
            // "AddEntityPacket(uniqueEntityId=42, ..." gives 42.
            long id = Long.parseLong(added.substring(added.indexOf('=') + 1, added.indexOf(',')));
            assertTrue(added.contains("identifier=minecraft:chest_boat"), added);
            client.send("interact " + id);
            String open = client.await("ContainerOpenPacket");
            assertTrue(open.endsWith("type=CONTAINER, blockPosition=Vector3i[x=3, y=64, z=3], uniqueEntityId=" + id + ")"), open);
            assertTrue(client.await("InventoryContentPacket(containerId=1,").contains("{Name:\"minecraft:stone\",Count:5b"));
            // The awaited response must echo request id -1 with success, and the dirt must end up
            // in the boat's slot 1, as the last start checks.
            client.send("put -1 0 level_entity 1 2");
            client.await("ItemStackResponsePacket(requestId=-1, success=true)");
            client.send("close");
            client.await("ContainerClosePacket");
        }
        try (RunningLevel running = RunningLevel.start(directory)) {
            // Both stacks must come back with their counts: stone 5 in slot 0 and dirt 2 in slot
            // 1.
            assertEquals(List.of(STONE, DIRT), running.call(() -> List.of(boat(running).getInventory().getItem(0), boat(running).getInventory().getItem(1))));
        }
    }

    /**
     * This returns the first chest boat in the default level and throws NoSuchElementException if
     * there is none, so it needs the boat's chunk to be loaded.
     */
    private static EntityChestBoat boat(RunningLevel running) {
        return running.server.getDefaultLevel().getEntities().stream().filter(EntityChestBoat.class::isInstance)
                .map(EntityChestBoat.class::cast).findFirst().orElseThrow();
    }
}
