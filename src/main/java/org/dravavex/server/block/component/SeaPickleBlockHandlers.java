/*
 * Handles sea pickles: stacking further pickles into one block up to a cluster count of 3, marking
 * them dead outside a water source, support checks, loot and bone-meal growth. Growth on coral in
 * water scatters new pickle blocks around the origin and raises the origin to the full cluster
 * count, all returned as block changes rather than written directly.
 */
package org.dravavex.server.block.component;

import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.ReplaceBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.BlockSupport;

@UtilityClass
public final class SeaPickleBlockHandlers {
    /**
     * Replacement is allowed only when placing the same type into a cluster below count 3, which
     * bounds the increment in RESOLVE_PLACEMENT_STATE.
     */
    public static final ReplaceBlockHandler CAN_BE_REPLACED = (block, placement, player, face, clickPosition) ->
            placement.getType() == block.getState().getType()
                    && block.getState().ensureTrait(BlockTraits.CLUSTER_COUNT) < 3;

    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPosition) -> {
        // Stacking onto an existing pickle keeps its state, including whether it is dead, and only
        // raises the count.
        if (block.getState().getType() == state.getType()) {
            return block.getState().incrementTrait(BlockTraits.CLUSTER_COUNT);
        }

        // A new pickle is dead unless its position holds a water-family source liquid.
        boolean dead = !block.getLiquid().isSource() || !block.getLiquid().getType().isSameFamily(LiquidTypes.WATER);
        return state.withTrait(BlockTraits.IS_DEAD, dead);
    };

    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        Block support = block.getSide(Direction.DOWN);
        // The block below supports a pickle if its collision shape has any top face or its top
        // face is sturdy.
        return !support.getCollisionShape(CollisionContext.empty()).getFaceShape(Direction.UP).isEmpty()
                || BlockSupport.isFaceSturdy(block.getLevel(), support.getPosition(), Direction.UP);
    };

    /**
     * Drops one item more than the cluster count, so a count of 3 yields 4 sea pickles.
     */
    public static final BlockLootHandler GET_LOOT = (block, context) -> List.of(ItemStack.from(
            ItemTypes.SEA_PICKLE,
            block.getState().ensureTrait(BlockTraits.CLUSTER_COUNT) + 1
    ));

    public static final FertilizeBlockHandler FERTILIZE = (block, player, random) -> {
        // Growth needs a live pickle in a water source, with a coral block directly beneath it.
        if (block.getState().ensureTrait(BlockTraits.IS_DEAD)
                || !block.getLiquid().isSource()
                || !block.getLiquid().getType().isSameFamily(LiquidTypes.WATER)
                || !block.getRelativeState(0, -1, 0).is(BlockTags.CORAL_BLOCKS)) {
            return FertilizationResult.none();
        }

        List<BlockChange> changes = new ArrayList<>();
        Vector3i origin = block.getPosition();
        // Try to grow new pickles in a diamond around the origin, on this layer and the one below
        for (int x = -2; x <= 2; x++) {
            // The z range shrinks with |x|: x = ±2 allows only z = 0, x = ±1 allows z from -1 to
            // 1, and x = 0 allows z from -2 to 2. That gives 13 columns over two layers, 25
            // positions besides the origin, each tried with a 1-in-6 chance.
            int depth = 2 - Math.abs(x);
            for (int z = -depth; z <= depth; z++) {
                for (int y = -1; y <= 0; y++) {
                    Vector3i position = origin.add(x, y, z);
                    if (position.equals(origin) || random.nextInt(6) != 0) {
                        continue;
                    }

                    Block target = block.getLevel().getLoadedBlock(position);
                    // A target must be loaded and water-family liquid with coral directly beneath
                    // it, so unloaded or dry positions are skipped.
                    if (target == null
                            || !target.getState().getType().isLiquid()
                            || !target.getLiquid().getType().isSameFamily(LiquidTypes.WATER)
                            || !target.getRelativeState(0, -1, 0).is(BlockTags.CORAL_BLOCKS)) {
                        continue;
                    }

                    BlockState grown = BlockTypes.SEA_PICKLE.getDefaultState()
                            .withTrait(BlockTraits.CLUSTER_COUNT, random.nextInt(4))
                            .withTrait(BlockTraits.IS_DEAD, false);
                    changes.add(new BlockChange(target, grown));
                }
            }
        }

        // The origin is always raised to the maximum count, even when no new pickle was placed.
        changes.add(new BlockChange(block, block.getState().withTrait(BlockTraits.CLUSTER_COUNT, 3)));
        return new FertilizationResult(changes, List.of());
    };
}
