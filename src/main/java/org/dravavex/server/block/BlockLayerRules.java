package org.dravavex.server.block;

import lombok.experimental.UtilityClass;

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
     * The layers after writing the state into the layer. A write into the secondary layer is taken
     * as given; one into the primary layer keeps the position's liquid in the secondary layer when
     * the new block holds liquid, puts it back when the block becomes air, and drops it otherwise.
     */
    public BlockLayers resolveReplacement(BlockLayers current, BlockLayer layer, BlockState state) {
        // The primary layer is kept as it is, even when it holds a liquid.
        if (layer == BlockLayer.SECONDARY) {
            return new BlockLayers(current.primary(), state);
        }
        // When both layers hold a liquid, the primary's wins. With water in the primary, writing a
        // liquid-holding block gives (block, water), and writing air afterwards gives (water,
        // air).
        BlockState liquid = current.primary().getType().isLiquid() ? current.primary()
                : current.secondary().getType().isLiquid() ? current.secondary() : null;
        if (state == BlockStates.AIR) {
            return new BlockLayers(liquid == null ? BlockStates.AIR : liquid, BlockStates.AIR);
        }
        // A liquid written over a liquid replaces it, and the old liquid is dropped.
        if (liquid != null && !state.getType().isLiquid() && BlockPalette.INSTANCE.holdsLiquid(state.getType())) {
            return new BlockLayers(state, liquid);
        }
        return new BlockLayers(state, BlockStates.AIR);
    }
}
