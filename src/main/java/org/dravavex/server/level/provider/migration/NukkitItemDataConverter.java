/*
 * Rewrites Nukkit item NBT from numeric ids to names. The constructor inverts a name-to-id JSON
 * table into id-to-name, forces id 0 to air, and loads per-name variant tables keyed by metadata
 * as a decimal string. convert walks nested compounds and compound lists recursively, so items
 * inside containers or tags are rewritten too. Any compound shaped like a legacy stack (short id,
 * byte Count, no Name) gets a Name and loses its id.
 */
package org.dravavex.server.level.provider.migration;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.dravavex.nbt.NbtList;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.Bootstrap;
import org.dravavex.server.registry.RegistryUtils;

import tools.jackson.core.type.TypeReference;

public class NukkitItemDataConverter {
    private final Map<Integer, String> names;
    private final Map<String, Map<String, String>> variants;

    public NukkitItemDataConverter() throws IOException {
        Map<Integer, String> items = new HashMap<>();
        try (InputStream in = RegistryUtils.getOrAssertResource("migration/nukkit/item_ids.json")) {
            // Inverting the map means that when two names share an id, the one iterated later
            // wins.
            Bootstrap.JSON_MAPPER.readValue(in, new TypeReference<Map<String, Integer>>() {
            }).forEach((name, id) -> items.put(id, name));
        }
        // Id 0 always maps to air, overriding any JSON entry for it.
        items.put(0, "minecraft:air");
        this.names = Map.copyOf(items);

        try (InputStream in = RegistryUtils.getOrAssertResource("migration/nukkit/item_variants.json")) {
            this.variants = Bootstrap.JSON_MAPPER.readValue(in, new TypeReference<Map<String, Map<String, String>>>() {
            });
        }
    }

    public NbtMap convert(NbtMap item) {
        NbtMapBuilder builder = item.toBuilder();
        // Children are converted first and put back into the builder, replacing their unconverted
        // copies.
        item.forEach((name, value) -> {
            if (value instanceof NbtMap compound) {
                builder.putCompound(name, convert(compound));
            } else if (value instanceof NbtList<?> list && list.getType() == NbtType.COMPOUND) {
                builder.putList(name, NbtType.COMPOUND, list.stream().map(entry -> convert((NbtMap) entry)).toList());
            }
        });

        // Only a compound with a short id, a byte Count and no Name is treated as an item stack;
        // an already named item is left alone.
        if (!item.containsKey("Name") && item.containsKey("id", NbtType.SHORT) && item.containsKey("Count", NbtType.BYTE)) {
            int id = item.getShort("id");
            String name = this.names.get(id);
            if (name == null) {
                throw new IllegalArgumentException("Unmapped Nukkit item: " + id);
            }

            Map<String, String> itemVariants = this.variants.get(name);
            if (itemVariants != null) {
                // Damage selects the variant by its decimal string, e.g. Damage 3 looks up "3"; a
                // missing entry or a "protocol" entry is rejected.
                int metadata = item.getShort("Damage");
                String variant = itemVariants.get(Integer.toString(metadata));
                if (variant == null || variant.equals("protocol")) {
                    throw new IllegalArgumentException("Unmapped Nukkit item variant: " + id + ":" + metadata);
                }
                name = variant;
                // The variant name now carries the metadata, so Damage is reset to 0.
                builder.putShort("Damage", (short) 0);
            }

            builder.putString("Name", name);
            // Only id is removed; Count and the other fields stay.
            builder.remove("id");
        }

        return builder.build();
    }
}
