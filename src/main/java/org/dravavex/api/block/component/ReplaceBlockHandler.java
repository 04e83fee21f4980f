package org.dravavex.api.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;

/**
 * Whether a placement may go into the existing block instead of next to it, such as adding an egg
 * to a clutch.
 * <p>
 * Arguments: the existing block, the state being placed, the placing player (or null), the clicked
 * face and the click position.
 */
@FunctionalInterface
public interface ReplaceBlockHandler {

    /**
     * Returning true puts the placement into this block's position instead of next to it. Face and
     * click position show where the player aimed.
     */
    boolean execute(Block block, BlockState placing, @Nullable Player player, Direction face, Vector3f clickPosition);
}
