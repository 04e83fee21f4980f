package org.dravavex.api.block.component;

import java.util.random.RandomGenerator;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.player.Player;

/**
 * Works out what fertilizing the block does, without applying it; player is null when no player
 * fertilizes.
 */
@FunctionalInterface
public interface FertilizeBlockHandler {

    /**
     * Must not write to the level. The caller fires the events and applies the result's changes.
     */
    FertilizationResult execute(Block block, @Nullable Player player, RandomGenerator random);
}
