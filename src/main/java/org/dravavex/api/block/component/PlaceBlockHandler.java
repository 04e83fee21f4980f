package org.dravavex.api.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

/**
 * Writes a placed block into the level.
 * <p>
 * Arguments: the state to place, the placing player (or null), the position, the clicked face and
 * the click position. Returns whether anything was placed.
 */
@FunctionalInterface
public interface PlaceBlockHandler {

    /**
     * The handler does the write itself. Returning false tells the caller nothing was placed.
     */
    boolean execute(BlockState state, @Nullable Player player, Vector3i position, Direction face, Vector3f clickPosition);
}
