package org.dravavex.server.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.component.PlaceBlockHandler;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

/**
 * Places a block by writing its state, with neighbour updates, into the placing player's level.
 */
public class DefaultBlockPlaceHandler implements PlaceBlockHandler {

    @Override
    public boolean execute(BlockState state, @Nullable Player player, Vector3i position, Direction face, Vector3f click) {
        // Without a player there is no level to place into, so placement fails. Otherwise the
        // result is whatever setBlockState reports.
        return player != null && player.getLevel().setBlockState(position, state);
    }
}
