package org.dravavex.server.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.dravavex.api.item.ItemStack;

/**
 * A container kept in a storage. Each slot holds at most 64 items.
 */
public class CloudContainer implements Container {

    private static final int MAX_STACK = 64;

    private final ContainerStorage storage;
    private final List<ContainerListener> listeners = new ArrayList<>();

    /**
     * An empty container of the size.
     */
    public CloudContainer(int size) {
        this(new ArrayContainerStorage(size));
    }

    public CloudContainer(ContainerStorage storage) {
        this.storage = Objects.requireNonNull(storage, "storage");
    }

    @Override
    public int size() {
        return storage.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return storage.get(slot);
    }

    /**
     * Puts the item into the slot; the listeners hear of it when the slot changed.
     */
    @Override
    public void setItem(int slot, ItemStack item) {
        // A null item throws; any empty stack is stored as ItemStack.EMPTY, so emptying an empty
        // slot compares equal below.
        ItemStack normalized = Objects.requireNonNull(item, "item").isEmpty() ? ItemStack.EMPTY : item;
        // An unchanged slot is not written, and no listener hears of it.
        if (storage.get(slot).equals(normalized)) {
            return;
        }
        storage.set(slot, normalized);
        // Iterates over a copy, so a listener may add or remove listeners while it is told.
        for (ContainerListener listener : List.copyOf(listeners)) {
            listener.onInventorySlotChange(this, slot);
        }
    }

    @Override
    public List<ItemStack> getContents() {
        return List.of(storage.getContents());
    }

    @Override
    public Iterable<ItemStack> addItem(ItemStack item) {
        // An empty item adds nothing and leaves nothing over.
        int left = item.isEmpty() ? 0 : item.getCount();
        for (int slot = 0; slot < size() && left > 0; slot++) {
            ItemStack held = getItem(slot);
            // First pass: tops up the stacks of the same item that aren't full, in slot order.
            if (isSameItem(held, item) && held.getCount() < MAX_STACK) {
                int moved = Math.min(left, MAX_STACK - held.getCount());
                setItem(slot, held.withCount(held.getCount() + moved));
                left -= moved;
            }
        }
        for (int slot = 0; slot < size() && left > 0; slot++) {
            if (getItem(slot).isEmpty()) {
                // Second pass: fills empty slots with at most 64 each; 150 items in an empty
                // container take 64, 64 and 22.
                int moved = Math.min(left, MAX_STACK);
                setItem(slot, item.withCount(moved));
                left -= moved;
            }
        }
        // What is left comes back as one stack, whose count may be above 64.
        return left > 0 ? List.of(item.withCount(left)) : List.of();
    }

    /**
     * Whether the stack holds items of the same type and data as the item, whatever the counts.
     */
    public static boolean isSameItem(ItemStack stack, ItemStack item) {
        // An empty stack is never the same item, so empty slots are left to addItem's second pass.
        return !stack.isEmpty() && stack.getType() == item.getType() && stack.getDataComponents().equals(item.getDataComponents());
    }

    /**
     * How many items a slot holds at most.
     */
    public static int getMaxStackSize() {
        return MAX_STACK;
    }

    @Override
    public void addListener(ContainerListener listener) {
        // Adding a listener twice keeps one entry, so it hears each change once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ContainerListener listener) {
        listeners.remove(listener);
    }
}
