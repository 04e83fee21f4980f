package org.dravavex.server.container;

import org.dravavex.api.item.ItemStack;

public interface ContainerStorage {

    ItemStack get(int index);

    void set(int index, ItemStack item);

    int size();

    void resize(int size);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);
}
