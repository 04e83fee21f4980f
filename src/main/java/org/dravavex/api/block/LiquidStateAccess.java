package org.dravavex.api.block;

import java.util.Objects;

/**
 * Conversions between liquid states and block states.
 */
public final class LiquidStateAccess {

    private LiquidStateAccess() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * The block state that holds the liquid on its own, such as what remains when a waterlogged
     * block is broken: air for no liquid, the source block for a source, otherwise the flowing
     * block.
     */
    public static BlockState blockState(LiquidState liquid) {
        Objects.requireNonNull(liquid, "liquid");
        if (liquid.isEmpty()) {
            return BlockStates.AIR;
        }
        // Falling liquid is not a source, so it maps to the flowing block.
        BlockType type = liquid.isSource() ? liquid.getType().getSourceBlock() : liquid.getType().getFlowingBlock();
        // Only the default state is returned, so amount and falling are not carried over.
        return Objects.requireNonNull(type, "liquid block").getDefaultState();
    }
}
