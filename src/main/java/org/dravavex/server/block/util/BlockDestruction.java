package org.dravavex.server.block.util;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.level.Level;

@UtilityClass
public final class BlockDestruction {

    /**
     * Removes a two-block structure: clears both halves, plays the break effect at the
     * partner block and updates the neighbours of both positions.
     *
     * @param removed the half of the block that was broken
     * @param removedPair the other half; {@code null} to only clear {@code removed}
     */
    public static void removePair(Block removed, @Nullable Block removedPair) {
        // Without a partner this is a plain single-block removal; no break effect is played here.
        if (removedPair == null) {
            removed.set(BlockStates.AIR);
            return;
        }
        // The partner's state must be read before it is cleared, or the break effect would show
        // air.
        BlockState pair = removedPair.getState();

        // Both halves are cleared before any neighbour update runs, so no update sees half of the
        // structure.
        removed.set(BlockStates.AIR, false, false);
        removedPair.set(BlockStates.AIR, false, false);

        Level level = removed.getLevel();
        level.playBlockBreakEffect(removedPair.getPosition(), pair);
        level.updateAround(removed.getPosition());
        level.updateAround(removedPair.getPosition());
    }
}
