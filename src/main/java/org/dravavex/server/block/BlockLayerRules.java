package org.dravavex.server.block;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;

/**
 * How writing one layer of a position changes both: the liquid a position holds stays with a block
 * that can hold it, in the secondary layer, and comes back when that block goes.
 */
@UtilityClass
public class BlockLayerRules {

    /**
     * The layers after writing the state into the layer, or null when the write is refused: a
     * liquid can only be put into the secondary layer of a block that holds liquid.
     */
    public @Nullable BlockLayers resolveReplacement(BlockLayers current, BlockLayer layer, BlockState state) {
        BlockState liquid = current.primary().getType().isLiquid() ? current.primary()
                : current.secondary().getType().isLiquid() ? current.secondary() : null;
        if (layer == BlockLayer.SECONDARY) {
            if (!state.getType().isLiquid()) {
                return new BlockLayers(current.primary(), state);
            }
            if (current.primary() == BlockStates.AIR || current.primary().getType().isLiquid()) {
                return new BlockLayers(state, BlockStates.AIR);
            }
            return BlockPalette.INSTANCE.holdsLiquid(current.primary().getType()) ? new BlockLayers(current.primary(), state) : null;
        }
        if (state == BlockStates.AIR) {
            return new BlockLayers(liquid == null ? BlockStates.AIR : liquid, BlockStates.AIR);
        }
        if (liquid != null && !state.getType().isLiquid() && BlockPalette.INSTANCE.holdsLiquid(state.getType())) {
            return new BlockLayers(state, liquid);
        }
        return new BlockLayers(state, BlockStates.AIR);
    }
}
