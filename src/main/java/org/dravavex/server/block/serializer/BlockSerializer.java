package org.dravavex.server.block.serializer;

import java.util.Map;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.nbt.NbtMapBuilder;

/**
 * Writes a block type and its traits into an NBT builder.
 */
public interface BlockSerializer {

    /**
     * Key for the block type name in the serialized map.
     */
    String TAG_NAME = "name";
    /**
     * Key for the compound that holds the trait values.
     */
    String TAG_STATES = "states";

    void serialize(NbtMapBuilder root, BlockType blockType, Map<BlockTrait<?>, Comparable<?>> traits);
}
