package org.dravavex.server.item;

import lombok.experimental.UtilityClass;

import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * Converts item stacks to and from their storage NBT: {@code {Name, Count, Damage}}.
 */
@UtilityClass
public class ItemUtils {

    public NbtMap serializeItem(ItemStack item) {
        return NbtMap.builder()
                .putString("Name", item.getType().getId().toString())
                .putByte("Count", (byte) item.getCount())
                .putShort("Damage", (short) 0)
                .build();
    }

    /**
     * Reads a stored stack. A name that is no known item type reads as {@link ItemStack#EMPTY},
     * so callers can tell an unknown item by comparing the name.
     */
    public ItemStack deserializeItem(NbtMap tag) {
        ItemType type;
        try {
            type = CloudItemRegistry.get().getType(Identifier.parse(tag.getString("Name")));
        } catch (IllegalArgumentException e) {
            type = null;
        }
        if (type == null) {
            return ItemStack.EMPTY;
        }
        return ItemStack.from(type, tag.getByte("Count"));
    }
}
