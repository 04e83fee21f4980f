/*
 * Adapts CloudPlayerInventory to ContainerStorage, so that a CloudContainer can read and write the
 * inventory's fixed 36 slots. Every read and write goes straight to the inventory, and this class
 * keeps no slots of its own.
 */
package org.dravavex.server.inventory;

import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.ContainerStorage;

/**
 * The 36 slots of a player's inventory as the storage of the player's container.
 */
public class PlayerInventoryStorage implements ContainerStorage {

    private final CloudPlayerInventory inventory;

    public PlayerInventoryStorage(CloudPlayerInventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public ItemStack get(int index) {
        // An index outside 0 to 35 throws ArrayIndexOutOfBoundsException from the inventory's
        // array.
        return inventory.getItem(index);
    }

    @Override
    public void set(int index, ItemStack item) {
        // The inventory throws on null and stores any empty stack as ItemStack.EMPTY.
        inventory.setItem(index, item);
    }

    @Override
    public int size() {
        return CloudPlayerInventory.SIZE;
    }

    /**
     * @throws UnsupportedOperationException always: a player's inventory keeps its size
     */
    @Override
    public void resize(int size) {
        throw new UnsupportedOperationException("A player's inventory keeps its " + CloudPlayerInventory.SIZE + " slots");
    }

    @Override
    public ItemStack[] getContents() {
        // List.toArray builds a new array on each call, so writing into the result leaves the
        // slots unchanged.
        return inventory.getContents().toArray(ItemStack[]::new);
    }

    @Override
    public void setContents(ItemStack[] items) {
        // Every slot is written. An array of 10 fills slots 0 to 9 and empties slots 10 to 35, and
        // entries past index 35 are ignored.
        for (int index = 0; index < CloudPlayerInventory.SIZE; index++) {
            inventory.setItem(index, index < items.length ? items[index] : ItemStack.EMPTY);
        }
    }
}
