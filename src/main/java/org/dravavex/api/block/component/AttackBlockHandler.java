package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;

/**
 * A player attacking (left-clicking) the block. Returns true when the hit is consumed, so the block
 * is not broken.
 */
@FunctionalInterface
public interface AttackBlockHandler {

    /**
     * face is the side of the block the player attacked.
     */
    boolean execute(Block block, Player player, Direction face);
}
