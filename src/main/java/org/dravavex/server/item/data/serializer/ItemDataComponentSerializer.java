package org.dravavex.server.item.data.serializer;

import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;

/**
 * A serializer for writing more complex types to complex item data components.
 *
 * @param <T> the type of data component
 */
public interface ItemDataComponentSerializer<T> {

    /**
     * Passes the item and data component to be serialized.
     *
     * @param item      the item being serialized.
     * @param dataTag   the complex data tag to write the component to.
     * @param component the component value
     */
    void serialize(ItemStack item, NbtMapBuilder dataTag, T component);

    /**
     * Passes the item id and data tag to be deserialized.
     *
     * @param itemId  the identifier of the item being deserialized
     * @param dataTag the complex data tag to read the component from
     * @return the structured data component
     */
    T deserialize(Identifier itemId, NbtMap dataTag);
}
