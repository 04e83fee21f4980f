package org.dravavex.api.item;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.dravavex.api.util.Identifier;

/**
 * A kind of data an item stack may carry, such as a map id or a custom name.
 *
 * @param <T> the type of the data
 */
public final class ItemDataComponentType<T> {

    /**
     * Global registry shared by all threads; a concurrent map so registration and lookup may run
     * at once.
     */
    private static final Map<Identifier, ItemDataComponentType<?>> TYPES = new ConcurrentHashMap<>();

    private final Identifier id;
    private final Class<T> valueType;

    private ItemDataComponentType(Identifier id, Class<T> valueType) {
        this.id = id;
        this.valueType = valueType;
    }

    /**
     * Creates and registers a component type; each id may be registered once.
     */
    public static <T> ItemDataComponentType<T> of(Identifier id, Class<T> valueType) {
        ItemDataComponentType<T> type = new ItemDataComponentType<>(id, valueType);
        // putIfAbsent checks and inserts in one step, so two racing registrations of an id cannot
        // both succeed.
        if (TYPES.putIfAbsent(id, type) != null) {
            throw new IllegalArgumentException("Item data component already registered: " + id);
        }
        return type;
    }

    /**
     * Empty when the id was never registered.
     */
    public static Optional<ItemDataComponentType<?>> get(Identifier id) {
        return Optional.ofNullable(TYPES.get(id));
    }

    public Identifier getId() {
        return id;
    }

    /**
     * The class the data is stored as, which is also the class its configuration codec is
     * registered under.
     */
    public Class<T> getValueType() {
        return valueType;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
