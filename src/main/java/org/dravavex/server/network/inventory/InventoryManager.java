package org.dravavex.server.network.inventory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemStack;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.packet.InventoryContentPacket;
import org.dravavex.protocol.bedrock.packet.InventorySlotPacket;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.ContainerListener;
import org.dravavex.server.item.ItemUtils;
import org.dravavex.server.player.CloudPlayer;

/**
 * The containers one player's client has windows on, by window id: the player's inventory under
 * 0, the open screen's container under 1 to 99. It sends the client the changes of the containers
 * it listens to.
 */
public class InventoryManager implements ContainerListener {

    public static final int INVENTORY_ID = 0;
    private static final int LAST_WINDOW_ID = 99;

    private final CloudPlayer player;
    /**
     * Keyed by window id. The inventory is put first, so sendAllInventories sends it before any
     * other window.
     */
    private final Map<Integer, Container> containers = new LinkedHashMap<>();
    private int lastWindowId;

    public InventoryManager(CloudPlayer player) {
        this.player = player;
        // The inventory keeps id 0 for the manager's whole life, and this manager listens to it
        // from the start.
        containers.put(INVENTORY_ID, player.getContainer());
        player.getContainer().addListener(this);
    }

    /**
     * The container's window id: the one it has, or the next of 1 to 99.
     */
    public int assign(Container container) {
        // Containers are matched by identity, so a container already holding a window keeps its
        // id.
        Integer id = idOf(container);
        if (id != null) {
            return id;
        }
        // Cycles through 1 to 99: 0 gives 1, 98 gives 99, 99 gives 1 again. An id still in use is
        // taken over, and its old container loses its window.
        lastWindowId = lastWindowId % LAST_WINDOW_ID + 1;
        containers.put(lastWindowId, container);
        return lastWindowId;
    }

    /**
     * Frees a window's id; the inventory's stays.
     */
    public void release(int id) {
        if (id != INVENTORY_ID) {
            containers.remove(id);
        }
    }

    /**
     * A live view that changes as windows are assigned and released.
     */
    public Collection<Container> getContainers() {
        return containers.values();
    }

    public void sendAllInventories() {
        containers.forEach((id, container) -> sendContents(id, container));
    }

    /**
     * Sends the item in the container's slot, when the container has a window.
     */
    public void sendSlot(Container container, int slot) {
        // A container without a window is skipped; nothing is sent for it.
        Integer id = idOf(container);
        if (id != null) {
            InventorySlotPacket packet = new InventorySlotPacket();
            packet.setContainerId(id);
            packet.setSlot(slot);
            packet.setItem(toNbt(container.getItem(slot)));
            player.sendPacket(packet);
        }
    }

    @Override
    public void onInventoryAdded(Container inventory) {
        onInventoryContentsChange(inventory);
    }

    /**
     * The window's closing tells the client.
     */
    @Override
    public void onInventoryRemoved(Container inventory) {
    }

    @Override
    public void onInventorySlotChange(Container inventory, int slot) {
        sendSlot(inventory, slot);
    }

    @Override
    public void onInventoryContentsChange(Container inventory) {
        Integer id = idOf(inventory);
        // As in sendSlot, a container without a window gets nothing sent.
        if (id != null) {
            sendContents(id, inventory);
        }
    }

    /**
     * No container of the server has data values.
     */
    @Override
    public void onInventoryDataChange(Container inventory, int key, int value) {
    }

    private void sendContents(int id, Container container) {
        List<NbtMap> contents = new ArrayList<>();
        container.getContents().forEach(item -> contents.add(toNbt(item)));
        InventoryContentPacket packet = new InventoryContentPacket();
        packet.setContainerId(id);
        packet.setContents(contents);
        player.sendPacket(packet);
    }

    private @Nullable Integer idOf(Container container) {
        // Compares by identity, so containers that are equal but distinct get separate windows.
        for (Map.Entry<Integer, Container> entry : containers.entrySet()) {
            if (entry.getValue() == container) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static NbtMap toNbt(ItemStack item) {
        // Empty stacks go out as NbtMap.EMPTY rather than being serialized.
        return item.isEmpty() ? NbtMap.EMPTY : ItemUtils.serializeItem(item);
    }
}
