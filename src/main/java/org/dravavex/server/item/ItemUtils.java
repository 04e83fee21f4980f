/*
 * Translates item stacks between ItemStack, the stored NBT compound and the network ItemData.
 * serializeItem writes the name, count and damage, then lets each registered serializer add its
 * component under tag. toNetwork sends that same tag as the stack's client NBT. deserializeItem
 * runs the reverse, resolving the name through the item registry and asking each serializer for a
 * value from tag.
 */
package org.dravavex.server.item;

import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.api.item.ItemDataComponentType;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.protocol.bedrock.data.inventory.ItemData;
import org.dravavex.server.item.data.serializer.CustomNameSerializer;
import org.dravavex.server.item.data.serializer.DyedColorSerializer;
import org.dravavex.server.item.data.serializer.ItemDataComponentSerializer;
import org.dravavex.server.item.data.serializer.MapSerializer;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * Converts item stacks to and from their storage NBT: {@code {Name, Count, Damage}}, with the data
 * components that have a serializer written into {@code tag}.
 */
@UtilityClass
public class ItemUtils {

    /**
     * Only the component types listed here are written under tag or read back from it; damage is
     * handled separately as the Damage short, and other components are skipped.
     */
    private final Map<ItemDataComponentType<?>, ItemDataComponentSerializer<?>> SERIALIZERS = Map.of(
            ItemDataComponents.MAP_ID, new MapSerializer(),
            ItemDataComponents.MAP_TRACKING_POSITION, new MapSerializer.Tracking(),
            ItemDataComponents.DYED_COLOR, new DyedColorSerializer(),
            ItemDataComponents.CUSTOM_NAME, new CustomNameSerializer());

    @SuppressWarnings({"unchecked", "rawtypes"})
    public NbtMap serializeItem(ItemStack item) {
        // Count narrows to a byte and damage to a short, so a count of 200 is stored as -56 and a
        // damage of 40000 as -25536.
        NbtMapBuilder root = NbtMap.builder()
                .putString("Name", item.getType().getId().toString())
                .putByte("Count", (byte) item.getCount())
                .putShort("Damage", (short) (int) item.getOrDefault(ItemDataComponents.DAMAGE, 0));
        NbtMapBuilder data = NbtMap.builder();
        // Raw serializer type, because the map's wildcards cannot tie each component type to its
        // own serializer's value type; the suppressed warnings cover this.
        item.getDataComponents().forEach((type, value) -> {
            ItemDataComponentSerializer serializer = SERIALIZERS.get(type);
            if (serializer != null) {
                serializer.serialize(item, data, value);
            }
        });
        // The tag key is written only when some serializer added something, so a plain stack
        // stores just Name, Count and Damage.
        if (!data.isEmpty()) {
            root.putCompound("tag", data.build());
        }
        return root.build();
    }

    /**
     * The stack as the client receives it, its data components in its NBT; air for an empty stack.
     */
    public ItemData toNetwork(ItemStack item) {
        if (item.isEmpty()) {
            return ItemData.AIR;
        }
        // Only the component tag goes into the NBT; the name, count and damage travel in the
        // definition, count and damage fields, and an empty tag is sent as null.
        NbtMap tag = serializeItem(item).getCompound("tag");
        return ItemData.builder()
                .definition(CloudItemRegistry.get().getPalette().getDefinition(item.getType().getId()))
                .count(item.getCount())
                .damage(item.getOrDefault(ItemDataComponents.DAMAGE, 0))
                .tag(tag.isEmpty() ? null : tag)
                .build();
    }

    /**
     * Reads a stored stack. A name that is no known item type reads as {@link ItemStack#EMPTY},
     * so callers can tell an unknown item by comparing the name.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ItemStack deserializeItem(NbtMap tag) {
        ItemType type;
        try {
            // A name that makes parsing throw IllegalArgumentException is treated like a name the
            // registry does not know.
            type = CloudItemRegistry.get().getType(Identifier.parse(tag.getString("Name")));
        } catch (IllegalArgumentException e) {
            type = null;
        }
        if (type == null) {
            return ItemStack.EMPTY;
        }
        // A final copy of type, because the lambda below cannot capture the reassigned local.
        ItemType found = type;
        ItemStackBuilder builder = ItemStack.builder(type).amount(tag.getByte("Count"));
        // Damage of zero or less sets no component, so the stack reads back without DAMAGE and is
        // written again with Damage 0.
        if (tag.getShort("Damage") > 0) {
            builder.setData(ItemDataComponents.DAMAGE, (int) tag.getShort("Damage"));
        }
        NbtMap data = tag.getCompound("tag");
        // Each registered serializer gets the item id and the tag compound; a null result leaves
        // that component unset.
        SERIALIZERS.forEach((component, serializer) -> {
            Object value = serializer.deserialize(found.getId(), data);
            if (value != null) {
                builder.setData((ItemDataComponentType) component, value);
            }
        });
        return builder.build();
    }
}
