/*
 * Converts a dyed color between a 24-bit RGB value and the customColor int tag, which is stored
 * with the alpha byte set.
 */
package org.dravavex.server.item.data.serializer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.item.VanillaItemDyes;

public class DyedColorSerializer implements ItemDataComponentSerializer<Integer> {

    @Override
    public void serialize(ItemStack item, NbtMapBuilder builder, Integer color) {
        // Any set bit in the top byte is rejected: 0x01123456 throws, while 0x123456 is written as
        // 0xff123456.
        if ((color & 0xff000000) != 0) {
            throw new IllegalArgumentException("Color must be a 24-bit RGB value");
        }

        builder.putInt("customColor", 0xff000000 | color);
    }

    @Override
    public @Nullable Integer deserialize(Identifier id, NbtMap tag) {
        // Items outside the minecraft namespace always count as dyeable, while vanilla items
        // depend on the dye list. When reading, the alpha byte is masked off.
        boolean isDyeable = VanillaItemDyes.isDyeable(id) || !"minecraft".equals(id.getNamespace());
        return isDyeable && tag.containsKey("customColor", NbtType.INT)
                ? tag.getInt("customColor") & 0x00FFFFFF
                : null;
    }
}
