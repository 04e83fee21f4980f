package org.dravavex.server.inventory;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.dravavex.api.inventory.PlayerInventory;
import org.dravavex.api.item.ItemStack;

/**
 * The 36 slots of a player's inventory, the hotbar being slots 0 to 8. The player holds the first
 * hotbar slot. Every stack holds at most 64 items.
 */
public class CloudPlayerInventory implements PlayerInventory {

    public static final int SIZE = 36;
    private static final int MAX_STACK = 64;

    private final ItemStack[] slots = new ItemStack[SIZE];
    private static final int SELECTED_SLOT = 0;

    public CloudPlayerInventory() {
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    @Override
    public ItemStack getSelectedItem() {
        return slots[SELECTED_SLOT];
    }

    @Override
    public void setSelectedItem(ItemStack item) {
        slots[SELECTED_SLOT] = normalize(item);
    }

    @Override
    public boolean contains(ItemStack item) {
        if (item.isEmpty()) {
            return false;
        }
        for (ItemStack slot : slots) {
            if (sameItem(slot, item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterable<ItemStack> addItem(ItemStack item) {
        int left = item.isEmpty() ? 0 : item.getCount();
        for (int index = 0; index < SIZE && left > 0; index++) {
            ItemStack slot = slots[index];
            if (sameItem(slot, item) && slot.getCount() < MAX_STACK) {
                int moved = Math.min(left, MAX_STACK - slot.getCount());
                slots[index] = slot.withCount(slot.getCount() + moved);
                left -= moved;
            }
        }
        for (int index = 0; index < SIZE && left > 0; index++) {
            if (slots[index].isEmpty()) {
                int moved = Math.min(left, MAX_STACK);
                slots[index] = item.withCount(moved);
                left -= moved;
            }
        }
        return left > 0 ? List.of(item.withCount(left)) : List.of();
    }

    @Override
    public List<ItemStack> getContents() {
        return List.of(slots);
    }

    private static boolean sameItem(ItemStack slot, ItemStack item) {
        return !slot.isEmpty() && slot.getType() == item.getType() && slot.getDataComponents().equals(item.getDataComponents());
    }

    private static ItemStack normalize(ItemStack item) {
        return Objects.requireNonNull(item, "item").isEmpty() ? ItemStack.EMPTY : item;
    }
}
