/*
 * Stores an item stack as a map with a version, the count, the item's storage NBT written
 * little-endian and Base64 encoded, and one entry per data component. Encoding serializes a copy
 * with a count of one, deserializes it again and compares each component with the restored one.
 * Equal components are marked "persisted", and others are written through the loader's codecs.
 * Decoding reads the NBT, rebuilds the stack, clears its data and reapplies each listed component,
 * taking persisted ones from the restored stack and the rest from the loader.
 */
package org.dravavex.server.configuration.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.dravavex.api.configuration.ConfigurationCodec;
import org.dravavex.api.configuration.ConfigurationLoader;
import org.dravavex.api.item.ItemDataComponentType;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.item.ItemUtils;

/**
 * Persists an item's version 1 storage NBT together with its current stack amount.
 * Components matching that storage representation reference it directly; components the
 * storage format cannot represent are persisted with their configuration codec.
 */
public class ItemConfigurationCodec implements ConfigurationCodec<ItemStack> {
    /**
     * Encodes and decodes the component values that the NBT form does not reproduce.
     */
    private final ConfigurationLoader loader;

    public ItemConfigurationCodec(ConfigurationLoader loader) {
        this.loader = Objects.requireNonNull(loader, "loader");
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Map<String, Object> encode(ItemStack value) {
        // The count is forced to 1 so the NBT carries no real amount, and an empty stack is passed
        // unchanged.
        NbtMap stored = ItemUtils.serializeItem(value.isEmpty() ? value : value.withCount(1));
        ItemStack restored = ItemUtils.deserializeItem(stored);
        // If the type does not survive a round trip, a later decode would yield a different item,
        // so encoding fails instead.
        if (!restored.getType().equals(value.getType())) {
            throw new IllegalArgumentException("Item persistence cannot restore type " + value.getType().getId());
        }
        Map<String, Object> components = new LinkedHashMap<>();
        // Only components present on value are listed; components that the restored stack has but
        // value lacks are not written, and clearData in decode drops them.
        value.getDataComponents().forEach((type, component) -> {
            Object persisted = restored.getDataComponents().get(type);
            components.put(type.getId().toString(), Objects.equals(component, persisted)
                    ? Map.of("persisted", true)
                    : Map.of("value", loader.encode(component)));
        });
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
            // The writer is closed before the bytes are read so everything is flushed.
            try (NBTOutputStream writer = NbtUtils.createWriterLE(bytes)) {
                writer.writeTag(stored);
            }
            // The count is kept beside the NBT, so a stack of 16 writes NBT for one item plus
            // "count": 16.
            return Map.of("version", 1, "count", value.getCount(),
                    "item", Base64.getEncoder().encodeToString(bytes.toByteArray()), "components", components);
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to encode item configuration", e);
        }
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public ItemStack decode(Map<String, Object> values) {
        // Version and count are parsed before the other checks, so a missing or fractional count
        // fails with a path message even when the rest is also invalid.
        int version = ConfigurationNumbers.integer(values.get("version"), "version");
        int count = ConfigurationNumbers.integer(values.get("count"), "count");
        if (version != 1 || !(values.get("item") instanceof String encoded) ||
                !(values.get("components") instanceof Map<?, ?> components)) {
            throw new IllegalArgumentException("Invalid item configuration");
        }
        try (NBTInputStream reader = NbtUtils.createReaderLE(
                new ByteArrayInputStream(Base64.getDecoder().decode(encoded)))) {
            if (!(reader.readTag() instanceof NbtMap stored)) {
                throw new IllegalArgumentException("Item data must be a compound");
            }
            ItemStack restored = ItemUtils.deserializeItem(stored);
            // Rejects data whose stored "Name" does not match the type that deserializeItem
            // produced.
            if (!restored.getType().getId().toString().equals(stored.getString("Name"))) {
                throw new IllegalArgumentException("Unknown stored item type: " + stored.getString("Name"));
            }
            // An empty item must come with a count of 0 and no components; anything else is
            // rejected rather than silently dropped.
            if (restored.isEmpty()) {
                if (count != 0 || !components.isEmpty()) {
                    throw new IllegalArgumentException("Invalid empty item configuration");
                }
                return ItemStack.EMPTY;
            }
            // clearData removes the components decoded from the NBT, so only the listed ones end
            // up on the stack, matching the set that encode wrote.
            ItemStackBuilder builder = restored.toBuilder().amount(count).clearData();
            for (Map.Entry<?, ?> entry : components.entrySet()) {
                if (!(entry.getKey() instanceof String id) || !(entry.getValue() instanceof Map<?, ?> component)) {
                    throw new IllegalArgumentException("Invalid item component entry");
                }
                ItemDataComponentType<?> type = ItemDataComponentType.get(Identifier.parse(id))
                        .orElseThrow(() -> new IllegalArgumentException("Unknown item component: " + id));
                Object data;
                // A persisted entry takes its value from this decode's restored stack; if that
                // stack lacks the component, requireNonNull below fails and names the component
                // ID.
                if (Boolean.TRUE.equals(component.get("persisted"))) {
                    data = restored.getDataComponents().get(type);
                } else if (component.get("value") instanceof Map<?, ?> custom) {
                    // The nested map's keys are assumed to be strings, and the loader decodes it
                    // to the component type's value type.
                    Map<String, Object> envelope = (Map<String, Object>) custom;
                    data = loader.decode(envelope, type.getValueType());
                } else {
                    throw new IllegalArgumentException("Missing item component value: " + id);
                }
                builder.setData((ItemDataComponentType) type,
                        Objects.requireNonNull(data, "Missing persisted component " + id));
            }
            return builder.build();
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to decode item configuration", e);
        }
    }
}
