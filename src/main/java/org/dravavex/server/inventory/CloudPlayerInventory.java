package org.dravavex.server.inventory;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.dravavex.api.inventory.PlayerInventory;
import org.dravavex.api.inventory.view.OffhandView;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.Container;

/**
 * The 36 slots of a player's inventory, the hotbar being slots 0 to 8, of which the player holds
 * the selected one; with them the offhand. Every stack holds at most 64 items.
 */
public class CloudPlayerInventory implements PlayerInventory {

    public static final int SIZE = 36;

    public static final int HOTBAR_SIZE = 9;

    /**
     * Never holds null: the array is filled with EMPTY at construction, and setItem normalizes.
     */
    private final ItemStack[] slots = new ItemStack[SIZE];
    /**
     * The container reads and writes these same slots through PlayerInventoryStorage.
     */
    private final CloudContainer container = new CloudContainer(new PlayerInventoryStorage(this));
    private ItemStack offhandItem = ItemStack.EMPTY;
    private int selectedSlot;
    private final OffhandView offhandView = new OffhandView() {
        @Override
        public ItemStack getOffhandItem() {
            return offhandItem;
        }

        @Override
        public void setOffhandItem(ItemStack item) {
            // An empty stack is stored as ItemStack.EMPTY, and null is refused.
            offhandItem = normalize(item);
        }
    };

    public CloudPlayerInventory() {
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    @Override
    public ItemStack getSelectedItem() {
        return slots[selectedSlot];
    }

    @Override
    public void setSelectedItem(ItemStack item) {
        // Goes through the container rather than the array, so its listeners hear of the change.
        container.setItem(selectedSlot, item);
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }

    /**
     * Selects one of the hotbar slots, 0 to 8.
     */
    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= HOTBAR_SIZE) {
            throw new IllegalArgumentException("Not a hotbar slot: " + slot);
        }
        selectedSlot = slot;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        // Written straight into the array, so the container's listeners are not told. A slot
        // outside 0 to 35 throws ArrayIndexOutOfBoundsException.
        slots[slot] = normalize(item);
    }

    /**
     * The 36 slots as a container, whose listeners hear of the changes made through it.
     */
    public Container getContainer() {
        return container;
    }

    public OffhandView getOffhand() {
        return offhandView;
    }

    @Override
    public boolean contains(ItemStack item) {
        // An empty stack never counts as contained, even though empty slots exist.
        if (item.isEmpty()) {
            return false;
        }
        for (ItemStack slot : slots) {
            if (CloudContainer.isSameItem(slot, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tops up stacks of the same item first, then fills empty slots, as a container does.
     */
    @Override
    public Iterable<ItemStack> addItem(ItemStack item) {
        return container.addItem(item);
    }

    @Override
    public List<ItemStack> getContents() {
        // List.of copies the array into an unmodifiable list, so later changes to the slots do not
        // show in it.
        return List.of(slots);
    }

    private static ItemStack normalize(ItemStack item) {
        return Objects.requireNonNull(item, "item").isEmpty() ? ItemStack.EMPTY : item;
    }
}
