/*
 * Caches the default state of five frequently used block types, read once when this class
 * initializes.
 */
package org.dravavex.api.block;

/**
 * Default states of block types the server uses often.
 */
public final class BlockStates {

    /**
     * The same object as BlockTypes.AIR.getDefaultState(), so comparisons with == hold.
     */
    public static final BlockState AIR = BlockTypes.AIR.getDefaultState();
    public static final BlockState WATER = BlockTypes.WATER.getDefaultState();
    public static final BlockState STONE = BlockTypes.STONE.getDefaultState();
    public static final BlockState DIRT = BlockTypes.DIRT.getDefaultState();
    public static final BlockState MANGROVE_PROPAGULE = BlockTypes.MANGROVE_PROPAGULE.getDefaultState();

    private BlockStates() {
    }
}
