/*
 * Adapts a Container to SlotGroup and passes size, reads and writes straight through with the same
 * slot numbers.
 */
package org.dravavex.server.container.view;

import java.util.Objects;

import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.Container;

/**
 * The slots of a container, numbered as in the container, as a screen shows them.
 */
public class CloudContainerView implements SlotGroup {

    private final Container container;

    public CloudContainerView(Container container) {
        // Checking here makes a null container fail at construction instead of on the first slot
        // access.
        this.container = Objects.requireNonNull(container, "container");
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public int size() {
        return container.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return container.getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        container.setItem(slot, item);
    }
}
