package org.dravavex.server.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.CardinalDirection;
import org.dravavex.math.vector.Vector3f;

/**
 * The state a placed block takes by default: a block with a facing faces the player, or the face
 * it was placed against.
 */
public final class DefaultPlacementStateHandler implements PlacementStateHandler {

    /**
     * The class has one shared instance; the constructor is private.
     */
    public static final DefaultPlacementStateHandler INSTANCE = new DefaultPlacementStateHandler();

    private DefaultPlacementStateHandler() {
    }

    @Override
    public BlockState execute(BlockState state, Block target, @Nullable Player player, Direction face, Vector3f click) {
        // Without a player, the cardinal direction keeps the value the state already had.
        if (state.getTraits().containsKey(BlockTraits.CARDINAL_DIRECTION) && player != null) {
            // The player's yaw in quarter turns, in the order of CardinalDirection; the block
            // faces back at the player.
            int facing = Math.floorMod(Math.round(player.getYaw() / 90f), 4);
            // Example: yaw 90 rounds to 1, and (1 + 2) & 3 gives index 3. Yaw -90 gives
            // floorMod(-1, 4) = 3, and (3 + 2) & 3 = 1. The & 3 equals mod 4 here because facing
            // is never negative.
            state = state.withTrait(BlockTraits.CARDINAL_DIRECTION, CardinalDirection.values()[(facing + 2) & 3]);
        }
        // Both face traits take the clicked face and need no player.
        if (state.getTraits().containsKey(BlockTraits.FACING_DIRECTION)) {
            state = state.withTrait(BlockTraits.FACING_DIRECTION, face);
        }
        if (state.getTraits().containsKey(BlockTraits.BLOCK_FACE)) {
            state = state.withTrait(BlockTraits.BLOCK_FACE, face);
        }
        return state;
    }
}
