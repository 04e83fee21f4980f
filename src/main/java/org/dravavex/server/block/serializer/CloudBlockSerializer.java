/*
 * Serializes a block state into the given root builder. Each trait is run through the serializer
 * BlockTraitSerializers returns for it, and the resulting name-value pairs are gathered in a
 * sorted map. They are then copied into a compound under TAG_STATES, next to the type id under
 * TAG_NAME.
 */
package org.dravavex.server.block.serializer;

import java.util.Map;
import java.util.TreeMap;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.block.trait.BlockTraitSerializers;
import org.dravavex.server.block.trait.serializer.NoopTraitSerializer;

/**
 * Writes a block state as the game stores it: the type's name, and its traits under
 * {@code states} in name order. Traits with the no-op serializer are left out.
 */
public final class CloudBlockSerializer implements BlockSerializer {

    public static final CloudBlockSerializer INSTANCE = new CloudBlockSerializer();

    private CloudBlockSerializer() {
    }

    @Override
    public void serialize(NbtMapBuilder root, BlockType blockType, Map<BlockTrait<?>, Comparable<?>> traits) {
        // A TreeMap sorts the entries by name, so the output order doesn't depend on the traits
        // map. If two traits map to one name, the later one wins.
        Map<String, Object> states = new TreeMap<>();
        // Each serializer also gets the whole traits map, so one trait's name or value can depend
        // on the others.
        traits.forEach((trait, value) -> write(states, blockType, traits, trait, value));
        NbtMapBuilder compound = NbtMap.builder();
        compound.putAll(states);
        root.putString(TAG_NAME, blockType.getId().toString());
        root.putCompound(TAG_STATES, compound.build());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> void write(Map<String, Object> states, BlockType type,
                                                        Map<BlockTrait<?>, Comparable<?>> traits, BlockTrait<T> trait,
                                                        Comparable<?> value) {
        BlockTraitSerializers.TraitSerializer<T> serializer = BlockTraitSerializers.get(trait);
        // This is an identity check against the shared no-op instance.
        if (serializer != NoopTraitSerializer.<T>instance()) {
            // The unchecked cast relies on each value in the traits map matching its trait's type.
            states.put(serializer.getName(type, traits, trait), serializer.getValue(type, traits, trait, (T) value));
        }
    }
}
