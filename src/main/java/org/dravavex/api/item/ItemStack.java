/*
 * Holds an immutable item stack and the read and copy operations on it. Every change goes through
 * ItemStackBuilder, so withCount and decreaseCount rebuild the stack, and a count of zero or less
 * or a type of air collapses to the shared EMPTY instance. Components sit in an insertion-ordered,
 * unmodifiable copy taken at construction. All empty stacks compare equal and hash to 0, whatever
 * type or data they carry.
 */
package org.dravavex.api.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * An immutable stack of items: a type, a count and the stack's data components. A stack of air or
 * of no items is empty.
 */
public final class ItemStack {

    /**
     * Made with the constructor rather than the builder, because build() itself returns this
     * constant for air.
     */
    public static final ItemStack EMPTY = new ItemStack(ItemTypes.AIR, 0, Map.of());

    private final ItemType type;
    private final int count;
    private final Map<ItemDataComponentType<?>, Object> components;

    ItemStack(ItemType type, int count, Map<ItemDataComponentType<?>, Object> components) {
        this.type = Objects.requireNonNull(type, "type");
        this.count = count;
        // Copying before wrapping means a builder that keeps editing its own map cannot change
        // this stack.
        this.components = Collections.unmodifiableMap(new LinkedHashMap<>(components));
    }

    public static ItemStack from(ItemType type) {
        return from(type, 1);
    }

    public static ItemStack from(ItemType type, int count) {
        return builder(type).amount(count).build();
    }

    public static ItemStackBuilder builder(ItemType type) {
        return new ItemStackBuilder(type, 1, Map.of());
    }

    public ItemStackBuilder toBuilder() {
        return new ItemStackBuilder(type, count, components);
    }

    public ItemType getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return type == ItemTypes.AIR || count <= 0;
    }

    public ItemStack withCount(int count) {
        return toBuilder().amount(count).build();
    }

    public ItemStack decreaseCount() {
        return decreaseCount(1);
    }

    public ItemStack decreaseCount(int amount) {
        // Goes through the builder, so a stack of 3 reduced by 5 reaches a count of -2 and becomes
        // EMPTY, losing its type and data.
        return withCount(count - amount);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(ItemDataComponentType<T> component) {
        return (T) components.get(component);
    }

    public <T> T getOrDefault(ItemDataComponentType<T> component, T fallback) {
        T value = get(component);
        return value == null ? fallback : value;
    }

    public Map<ItemDataComponentType<?>, Object> getDataComponents() {
        return components;
    }

    @Override
    public boolean equals(Object other) {
        // Empty stacks are equal whatever their type, count or components, and hashCode returns 0
        // for them to match.
        return this == other || other instanceof ItemStack stack && (isEmpty() && stack.isEmpty()
                || type == stack.type && count == stack.count && components.equals(stack.components));
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : Objects.hash(type, count, components);
    }

    @Override
    public String toString() {
        return isEmpty() ? "ItemStack(empty)" : "ItemStack(" + type + " x" + count + (components.isEmpty() ? "" : ", " + components) + ")";
    }
}
