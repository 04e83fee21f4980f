package org.dravavex.server.container;

import java.util.Arrays;

import org.dravavex.api.item.ItemStack;

/**
 * A container's slots in an array, every one empty at first.
 */
public class ArrayContainerStorage implements ContainerStorage {

    private ItemStack[] items;

    public ArrayContainerStorage(int size) {
        items = new ItemStack[size];
        // Slots hold ItemStack.EMPTY from the start, never null.
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public ItemStack get(int index) {
        return items[index];
    }

    @Override
    public void set(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public int size() {
        return items.length;
    }

    /**
     * Keeps the items of the slots that stay; new slots are empty.
     */
    @Override
    public void resize(int size) {
        int old = items.length;
        // copyOf drops the slots past a smaller size and pads a larger one with null, which the
        // fill below replaces.
        items = Arrays.copyOf(items, size);
        if (size > old) {
            Arrays.fill(items, old, size, ItemStack.EMPTY);
        }
    }

    @Override
    public ItemStack[] getContents() {
        // A new array, so writes to it don't reach the slots; the stacks in it are the same
        // objects.
        return items.clone();
    }

    /**
     * Takes the items of the array's slots that the storage has; the others are emptied.
     */
    @Override
    public void setContents(ItemStack[] contents) {
        for (int index = 0; index < items.length; index++) {
            // The storage keeps its size: a shorter array empties the remaining slots, and a
            // longer one's extra items are dropped.
            items[index] = index < contents.length ? contents[index] : ItemStack.EMPTY;
        }
    }
}
