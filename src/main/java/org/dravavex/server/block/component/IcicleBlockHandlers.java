/*
 * Icicle behaviour built on the speleothem helpers. A start block is one whose support is a loaded
 * non-icicle: above when hanging, below otherwise. On a random tick, non-start icicles in melting
 * conditions fall or break. Hanging start blocks under packed ice occasionally grow downward.
 * Placement marks the state attached when its support is not an icicle.
 */
package org.dravavex.server.block.component;

import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.level.CloudLevel;

@UtilityClass
public final class IcicleBlockHandlers {
    /**
     * Per-tick probability, compared against nextFloat in [0, 1).
     */
    private static final float GROWTH_CHANCE = 0.011377778F;
    /**
     * Limit handed to growDownward.
     */
    private static final int MAX_GROWTH_LENGTH = 4;
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE =
            (blockState, block, player, face, clickPosition) -> {
        BlockState placed =
                SpeleothemBlockHandlers.RESOLVE_PLACEMENT_STATE.execute(blockState, block, player, face, clickPosition);
        // A null from the speleothem handler means placement is refused; it is passed on
        // unchanged.
        if (placed == null) {
            return null;
        }
        // Support is above for a hanging icicle and below otherwise; an unloaded support leaves it
        // unattached.
        Block support = SpeleothemBlockHandlers.loadedVertical(
                block,
                SpeleothemBlockHandlers.hanging(placed) ? 1 : -1);
        return placed.withTrait(
                BlockTraits.IS_ATTACHED,
                support != null && support.getState().getType() != BlockTypes.ICICLE);
    };
    public static final TickBlockHandler ON_RANDOM_TICK = (block, random) -> {
        CloudLevel level = (CloudLevel) block.getLevel();
        randomTick(
                block,
                random == null ? ThreadLocalRandom.current() : random,
                level.getBlockLightAt(block.getX(), block.getY(), block.getZ()),
                level.getDimension() == 1);
    };

    public static void randomTick(Block block, RandomGenerator random, int blockLight, boolean waterEvaporates) {
        // Start blocks never melt here; only blocks further along the chain do.
        if (!isStart(block) && wouldMelt(block, blockLight, waterEvaporates)) {
            Block below = SpeleothemBlockHandlers.loadedVertical(block, -1);
            // A hanging block falls unless it is a tip by isTip(state, true) with no loaded AIR
            // below; standing blocks, and tips without air below, break instead.
            if (SpeleothemBlockHandlers.hanging(block.getState())
                    && (!SpeleothemBlockHandlers.isTip(block.getState(), true)
                            || below != null && below.getState() == BlockStates.AIR)) {
                block.requireComponent(BlockComponents.START_FALLING).execute(block);
            } else {
                breakNaturally(block);
            }
        } else if (random.nextFloat() < GROWTH_CHANCE
                && SpeleothemBlockHandlers.hanging(block.getState())
                && isStart(block)) {
            grow(block, blockLight, waterEvaporates);
        }
    }

    public static void grow(Block start, int blockLight, boolean waterEvaporates) {
        Block support = SpeleothemBlockHandlers.loadedVertical(start, 1);
        // grow re-checks every precondition, so it is safe to call directly: a hanging icicle
        // start directly under packed ice, not in melting conditions.
        if (start.getState().getType() != BlockTypes.ICICLE
                || !SpeleothemBlockHandlers.hanging(start.getState())
                || !isStart(start)
                || support == null
                || support.getState().getType() != BlockTypes.PACKED_ICE
                || wouldMelt(start, blockLight, waterEvaporates)) {
            return;
        }
        SpeleothemBlockHandlers.growDownward(start, MAX_GROWTH_LENGTH);
    }

    private static boolean wouldMelt(Block block, int blockLight, boolean waterEvaporates) {
        // Light above 4 melts, e.g. 5 does and 4 does not. Otherwise melts if either of the two
        // blocks below is loaded and tagged MELTS_ICICLE_ABOVE.
        if (waterEvaporates || blockLight > 4) {
            return true;
        }
        for (int distance = 1; distance <= 2; distance++) {
            Block below = SpeleothemBlockHandlers.loadedVertical(block, -distance);
            if (below != null && below.getState().is(BlockTags.MELTS_ICICLE_ABOVE)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isStart(Block block) {
        Block support = SpeleothemBlockHandlers.loadedVertical(
                block,
                SpeleothemBlockHandlers.hanging(block.getState()) ? 1 : -1);
        // An unloaded support makes the block a non-start.
        return support != null && support.getState().getType() != BlockTypes.ICICLE;
    }

    private static void breakNaturally(Block block) {
        block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
    }
}
