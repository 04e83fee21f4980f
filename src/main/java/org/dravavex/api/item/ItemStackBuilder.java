/*
 * Collects a type, an amount and data components on its own mutable copy of the starting map, then
 * turns them into a stack. build() can be called more than once, because each new stack takes its
 * own copy of the map.
 */
package org.dravavex.api.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Builds an {@link ItemStack}; a stack whose count reaches zero or less builds as
 * {@link ItemStack#EMPTY}.
 */
public final class ItemStackBuilder {

    private ItemType type;
    private int amount;
    private final Map<ItemDataComponentType<?>, Object> components;

    ItemStackBuilder(ItemType type, int amount, Map<ItemDataComponentType<?>, Object> components) {
        this.type = type;
        this.amount = amount;
        this.components = new LinkedHashMap<>(components);
    }

    public ItemStackBuilder itemType(ItemType type) {
        this.type = Objects.requireNonNull(type, "type");
        return this;
    }

    public ItemStackBuilder amount(int amount) {
        this.amount = amount;
        return this;
    }

    public <T> ItemStackBuilder setData(ItemDataComponentType<T> component, T value) {
        // Null values are rejected. Setting a component that is already present replaces its value
        // and keeps its place in the map's order.
        components.put(component, Objects.requireNonNull(value, "value"));
        return this;
    }

    public ItemStackBuilder removeData(ItemDataComponentType<?> component) {
        components.remove(component);
        return this;
    }

    public ItemStackBuilder clearData() {
        components.clear();
        return this;
    }

    public ItemStack build() {
        // An air type or an amount of zero or less yields the shared EMPTY, and any components
        // that were set are dropped.
        if (type == ItemTypes.AIR || amount <= 0) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(type, amount, components);
    }
}
