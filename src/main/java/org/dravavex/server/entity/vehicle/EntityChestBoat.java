package org.dravavex.server.entity.vehicle;

import java.util.ArrayList;
import java.util.List;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.inventory.view.StorageView;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.view.CloudEntityStorageView;
import org.dravavex.server.item.ItemUtils;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudEntityRegistry;

/**
 * A boat with a chest of 27 slots, kept in its chunk's entity data with its items. Players who
 * have its storage open listen to its changes.
 */
public class EntityChestBoat extends EntityBoat {

    public static final int SIZE = 27;
    /**
     * How far from a player a boat it opens may be.
     */
    private static final float REACH = 8;

    /**
     * Changes made through the view and through the container reach the same 27 slots.
     */
    private final CloudContainer storage = new CloudContainer(SIZE);
    private final CloudEntityStorageView inventory = new CloudEntityStorageView(storage);
    /**
     * The entity data the boat was loaded from; the keys it doesn't read are written back as
     * they were.
     */
    private NbtMap data = NbtMap.EMPTY;

    public EntityChestBoat(EntityType<?> type, Location location) {
        super(type, location);
    }

    /**
     * Whether the tag of a chunk's entity data is a chest boat's.
     */
    public static boolean isChestBoat(NbtMap tag) {
        // The identifier is compared as text, so only the exact chest boat id matches.
        return EntityTypes.CHEST_BOAT.getId().toString().equals(tag.getString("identifier"));
    }

    /**
     * The boat of the tag, in the level where its {@code Pos} and {@code Rotation} put it, with
     * the items of its {@code Items}; it is not spawned yet.
     */
    public static EntityChestBoat load(CloudLevel level, NbtMap tag) {
        // Pos needs at least three floats, or reading it throws. An empty Rotation gives a yaw and
        // pitch of 0.
        List<Float> position = tag.getList("Pos", NbtType.FLOAT);
        List<Float> rotation = tag.getList("Rotation", NbtType.FLOAT);
        Location location = Location.from(Vector3f.from(position.get(0), position.get(1), position.get(2)),
                rotation.isEmpty() ? 0 : rotation.get(0), rotation.isEmpty() ? 0 : rotation.get(1), level);
        // The cast holds only while the registry makes an EntityChestBoat for CHEST_BOAT.
        EntityChestBoat boat = (EntityChestBoat) CloudEntityRegistry.get().newEntity(EntityTypes.CHEST_BOAT, location);
        // The whole tag is kept so save can write back the keys this class does not read.
        boat.data = tag;
        for (NbtMap item : tag.getList("Items", NbtType.COMPOUND)) {
            // A name that is no known item reads as EMPTY and leaves the slot empty. A later entry
            // for the same slot replaces an earlier one.
            boat.storage.setItem(item.getByte("Slot"), ItemUtils.deserializeItem(item));
        }
        return boat;
    }

    /**
     * The boat's entity data: the data it was loaded from, with its place, rotation and items.
     */
    public NbtMap save() {
        List<NbtMap> items = new ArrayList<>();
        // Only filled slots are written, each with its index as Slot; 0 to 26 fit in a byte.
        for (int slot = 0; slot < SIZE; slot++) {
            ItemStack item = storage.getItem(slot);
            if (!item.isEmpty()) {
                items.add(ItemUtils.serializeItem(item).toBuilder().putByte("Slot", (byte) slot).build());
            }
        }
        // These four keys replace the loaded ones, and every other loaded key is kept.
        return data.toBuilder()
                .putString("identifier", EntityTypes.CHEST_BOAT.getId().toString())
                .putList("Pos", NbtType.FLOAT, List.of(getX(), getY(), getZ()))
                .putList("Rotation", NbtType.FLOAT, List.of(getYaw(), getPitch()))
                .putList("Items", NbtType.COMPOUND, items)
                .build();
    }

    public StorageView getInventory() {
        return inventory;
    }

    /**
     * Whether the player can't open the storage: the boat is gone, or in another level, or out of
     * the player's reach.
     */
    public boolean isInventoryUnavailable(CloudPlayer player) {
        // Compared squared to avoid a root: a REACH of 8 allows a squared distance of up to 64.
        return isClosed() || player.getLevel() != getLevel() || player.getPosition().distanceSquared(getPosition()) > REACH * REACH;
    }

    /**
     * The player's client is sent each change of the storage until it is removed again.
     */
    public void addInventoryViewer(CloudPlayer player) {
        // The player keeps receiving changes until removeInventoryViewer is called.
        storage.addListener(player.getInventoryManager());
    }

    public void removeInventoryViewer(CloudPlayer player) {
        storage.removeListener(player.getInventoryManager());
    }
}
