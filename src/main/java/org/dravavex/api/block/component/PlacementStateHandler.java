package org.dravavex.api.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;

/**
 * Works out the state an item places.
 * <p>
 * Arguments: the item's default state, the block it will go into, the placing player (null when
 * no player places it), the clicked face and the click position within the clicked block. Returns
 * the state to place, or null to refuse the placement.
 */
@FunctionalInterface
public interface PlacementStateHandler {

    /**
     * Computes the state only; nothing is written here. Null refuses the placement, and returning
     * defaultState places the item's plain state.
     */
    @Nullable BlockState execute(BlockState defaultState, Block block, @Nullable Player player, Direction face, Vector3f clickPosition);
}
