/*
 * Writes an item's custom name as Name inside a display compound, and reads it back as null when
 * there is no string Name.
 */
package org.dravavex.server.item.data.serializer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;

/**
 * The name an item was given, kept as {@code display.Name}.
 */
public class CustomNameSerializer implements ItemDataComponentSerializer<String> {

    @Override
    public void serialize(ItemStack item, NbtMapBuilder builder, String name) {
        builder.putCompound("display", NbtMap.builder().putString("Name", name).build());
    }

    @Override
    public @Nullable String deserialize(Identifier itemId, NbtMap dataTag) {
        NbtMap display = dataTag.getCompound("display");
        // A Name stored with any tag type other than a string counts as no name.
        return display.containsKey("Name", NbtType.STRING) ? display.getString("Name") : null;
    }
}
