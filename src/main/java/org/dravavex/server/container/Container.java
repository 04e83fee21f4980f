package org.dravavex.server.container;

import java.util.List;

import org.dravavex.api.item.ItemStack;

/**
 * Numbered item slots, from 0, that tell their listeners of each change.
 */
public interface Container {

    /**
     * Slots run from 0 to size() - 1.
     */
    int size();

    /**
     * The item in the slot; {@link ItemStack#EMPTY} when it is empty.
     */
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    /**
     * The items of every slot in slot order.
     */
    List<ItemStack> getContents();

    /**
     * Puts the item in, topping up stacks of the same item first, then filling empty slots.
     *
     * @return what did not fit; empty when all of it did
     */
    Iterable<ItemStack> addItem(ItemStack item);

    void addListener(ContainerListener listener);

    void removeListener(ContainerListener listener);
}
