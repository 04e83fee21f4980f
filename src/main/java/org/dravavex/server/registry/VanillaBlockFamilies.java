/*
 * Groups block types into families of four: a full block plus the slab, double slab and stairs
 * made from it, each held as a Family record. COLORED_BUILDING_BLOCKS holds 32 families. The 16
 * wool colours come first in a fixed colour order, then the 16 concrete colours in that same
 * order. A colour's wool family is at index i and its concrete family at i + 16. List.of gives an
 * unmodifiable list and throws at class initialisation if any element is null. The class holds
 * only static data and cannot be instantiated.
 */
package org.dravavex.server.registry;

import java.util.List;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;

/**
 * Building block families: a full block with the slab, double slab and stairs made from it.
 */
final class VanillaBlockFamilies {

    /**
     * The wool and concrete families of the 16 colours, wool first.
     */
    static final List<Family> COLORED_BUILDING_BLOCKS = List.of(
            new Family(BlockTypes.WHITE_WOOL, BlockTypes.WHITE_WOOL_SLAB, BlockTypes.WHITE_WOOL_DOUBLE_SLAB, BlockTypes.WHITE_WOOL_STAIRS),
            new Family(BlockTypes.ORANGE_WOOL, BlockTypes.ORANGE_WOOL_SLAB, BlockTypes.ORANGE_WOOL_DOUBLE_SLAB, BlockTypes.ORANGE_WOOL_STAIRS),
            new Family(BlockTypes.MAGENTA_WOOL, BlockTypes.MAGENTA_WOOL_SLAB, BlockTypes.MAGENTA_WOOL_DOUBLE_SLAB, BlockTypes.MAGENTA_WOOL_STAIRS),
            new Family(BlockTypes.LIGHT_BLUE_WOOL, BlockTypes.LIGHT_BLUE_WOOL_SLAB, BlockTypes.LIGHT_BLUE_WOOL_DOUBLE_SLAB, BlockTypes.LIGHT_BLUE_WOOL_STAIRS),
            new Family(BlockTypes.YELLOW_WOOL, BlockTypes.YELLOW_WOOL_SLAB, BlockTypes.YELLOW_WOOL_DOUBLE_SLAB, BlockTypes.YELLOW_WOOL_STAIRS),
            new Family(BlockTypes.LIME_WOOL, BlockTypes.LIME_WOOL_SLAB, BlockTypes.LIME_WOOL_DOUBLE_SLAB, BlockTypes.LIME_WOOL_STAIRS),
            new Family(BlockTypes.PINK_WOOL, BlockTypes.PINK_WOOL_SLAB, BlockTypes.PINK_WOOL_DOUBLE_SLAB, BlockTypes.PINK_WOOL_STAIRS),
            new Family(BlockTypes.GRAY_WOOL, BlockTypes.GRAY_WOOL_SLAB, BlockTypes.GRAY_WOOL_DOUBLE_SLAB, BlockTypes.GRAY_WOOL_STAIRS),
            new Family(BlockTypes.LIGHT_GRAY_WOOL, BlockTypes.LIGHT_GRAY_WOOL_SLAB, BlockTypes.LIGHT_GRAY_WOOL_DOUBLE_SLAB, BlockTypes.LIGHT_GRAY_WOOL_STAIRS),
            new Family(BlockTypes.CYAN_WOOL, BlockTypes.CYAN_WOOL_SLAB, BlockTypes.CYAN_WOOL_DOUBLE_SLAB, BlockTypes.CYAN_WOOL_STAIRS),
            new Family(BlockTypes.PURPLE_WOOL, BlockTypes.PURPLE_WOOL_SLAB, BlockTypes.PURPLE_WOOL_DOUBLE_SLAB, BlockTypes.PURPLE_WOOL_STAIRS),
            new Family(BlockTypes.BLUE_WOOL, BlockTypes.BLUE_WOOL_SLAB, BlockTypes.BLUE_WOOL_DOUBLE_SLAB, BlockTypes.BLUE_WOOL_STAIRS),
            new Family(BlockTypes.BROWN_WOOL, BlockTypes.BROWN_WOOL_SLAB, BlockTypes.BROWN_WOOL_DOUBLE_SLAB, BlockTypes.BROWN_WOOL_STAIRS),
            new Family(BlockTypes.GREEN_WOOL, BlockTypes.GREEN_WOOL_SLAB, BlockTypes.GREEN_WOOL_DOUBLE_SLAB, BlockTypes.GREEN_WOOL_STAIRS),
            new Family(BlockTypes.RED_WOOL, BlockTypes.RED_WOOL_SLAB, BlockTypes.RED_WOOL_DOUBLE_SLAB, BlockTypes.RED_WOOL_STAIRS),
            new Family(BlockTypes.BLACK_WOOL, BlockTypes.BLACK_WOOL_SLAB, BlockTypes.BLACK_WOOL_DOUBLE_SLAB, BlockTypes.BLACK_WOOL_STAIRS),
            new Family(BlockTypes.WHITE_CONCRETE, BlockTypes.WHITE_CONCRETE_SLAB, BlockTypes.WHITE_CONCRETE_DOUBLE_SLAB, BlockTypes.WHITE_CONCRETE_STAIRS),
            new Family(BlockTypes.ORANGE_CONCRETE, BlockTypes.ORANGE_CONCRETE_SLAB, BlockTypes.ORANGE_CONCRETE_DOUBLE_SLAB, BlockTypes.ORANGE_CONCRETE_STAIRS),
            new Family(BlockTypes.MAGENTA_CONCRETE, BlockTypes.MAGENTA_CONCRETE_SLAB, BlockTypes.MAGENTA_CONCRETE_DOUBLE_SLAB, BlockTypes.MAGENTA_CONCRETE_STAIRS),
            new Family(BlockTypes.LIGHT_BLUE_CONCRETE, BlockTypes.LIGHT_BLUE_CONCRETE_SLAB, BlockTypes.LIGHT_BLUE_CONCRETE_DOUBLE_SLAB, BlockTypes.LIGHT_BLUE_CONCRETE_STAIRS),
            new Family(BlockTypes.YELLOW_CONCRETE, BlockTypes.YELLOW_CONCRETE_SLAB, BlockTypes.YELLOW_CONCRETE_DOUBLE_SLAB, BlockTypes.YELLOW_CONCRETE_STAIRS),
            new Family(BlockTypes.LIME_CONCRETE, BlockTypes.LIME_CONCRETE_SLAB, BlockTypes.LIME_CONCRETE_DOUBLE_SLAB, BlockTypes.LIME_CONCRETE_STAIRS),
            new Family(BlockTypes.PINK_CONCRETE, BlockTypes.PINK_CONCRETE_SLAB, BlockTypes.PINK_CONCRETE_DOUBLE_SLAB, BlockTypes.PINK_CONCRETE_STAIRS),
            new Family(BlockTypes.GRAY_CONCRETE, BlockTypes.GRAY_CONCRETE_SLAB, BlockTypes.GRAY_CONCRETE_DOUBLE_SLAB, BlockTypes.GRAY_CONCRETE_STAIRS),
            new Family(BlockTypes.LIGHT_GRAY_CONCRETE, BlockTypes.LIGHT_GRAY_CONCRETE_SLAB, BlockTypes.LIGHT_GRAY_CONCRETE_DOUBLE_SLAB, BlockTypes.LIGHT_GRAY_CONCRETE_STAIRS),
            new Family(BlockTypes.CYAN_CONCRETE, BlockTypes.CYAN_CONCRETE_SLAB, BlockTypes.CYAN_CONCRETE_DOUBLE_SLAB, BlockTypes.CYAN_CONCRETE_STAIRS),
            new Family(BlockTypes.PURPLE_CONCRETE, BlockTypes.PURPLE_CONCRETE_SLAB, BlockTypes.PURPLE_CONCRETE_DOUBLE_SLAB, BlockTypes.PURPLE_CONCRETE_STAIRS),
            new Family(BlockTypes.BLUE_CONCRETE, BlockTypes.BLUE_CONCRETE_SLAB, BlockTypes.BLUE_CONCRETE_DOUBLE_SLAB, BlockTypes.BLUE_CONCRETE_STAIRS),
            new Family(BlockTypes.BROWN_CONCRETE, BlockTypes.BROWN_CONCRETE_SLAB, BlockTypes.BROWN_CONCRETE_DOUBLE_SLAB, BlockTypes.BROWN_CONCRETE_STAIRS),
            new Family(BlockTypes.GREEN_CONCRETE, BlockTypes.GREEN_CONCRETE_SLAB, BlockTypes.GREEN_CONCRETE_DOUBLE_SLAB, BlockTypes.GREEN_CONCRETE_STAIRS),
            new Family(BlockTypes.RED_CONCRETE, BlockTypes.RED_CONCRETE_SLAB, BlockTypes.RED_CONCRETE_DOUBLE_SLAB, BlockTypes.RED_CONCRETE_STAIRS),
            new Family(BlockTypes.BLACK_CONCRETE, BlockTypes.BLACK_CONCRETE_SLAB, BlockTypes.BLACK_CONCRETE_DOUBLE_SLAB, BlockTypes.BLACK_CONCRETE_STAIRS)
    );

    /**
     * Private so the class cannot be instantiated; callers use only the static list.
     */
    private VanillaBlockFamilies() {
    }

    /**
     * The four components are positional: base, slab, doubleSlab, stairs. Every new Family call
     * above must pass them in that order. Because all four are BlockType, swapping the slab and
     * double slab still compiles but silently mislabels them. Records generate equals and hashCode
     * over all four components, so two families with the same blocks are equal. The record does
     * not check for null, so a null component is stored as given.
     */
    record Family(BlockType base, BlockType slab, BlockType doubleSlab, BlockType stairs) {
    }
}
