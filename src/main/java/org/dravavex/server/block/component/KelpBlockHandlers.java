/*
 * Supplies the kelp callbacks: placement only into full water, survival on water and a suitable
 * floor, growth on random ticks and by fertilizing, and loot. The KELP_AGE trait doubles as a
 * marker: a segment with kelp above is pinned at MAX_AGE, while the top segment has a lower age
 * and can still grow. Placement, neighbour updates and removal keep that marker consistent, and
 * growth writes the next age into the new top segment. When support is lost, a neighbour change
 * schedules an update and ON_TICK rechecks survival and breaks the block.
 */
package org.dravavex.server.block.component;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.event.block.BlockSpreadEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.BlockSupport;

@UtilityClass
public final class KelpBlockHandlers {
    /**
     * Top of the age range; a segment at this age never grows and is treated as having kelp above
     * it.
     */
    private static final int MAX_AGE = BlockTraits.KELP_AGE.getRange().getEnd();
    /**
     * Chance per random tick that the top segment grows.
     */
    private static final double GROWTH_CHANCE = 0.14D;

    /**
     * Returns null unless the position holds full water. Kelp placed under existing kelp gets
     * MAX_AGE, since it is not the top segment; otherwise nextInt(MAX_AGE) gives an age from 0 to
     * MAX_AGE - 1, leaving room to grow.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, click) -> {
        LiquidState liquid = block.getLiquid();
        if (!liquid.getType().isSameFamily(LiquidTypes.WATER) || liquid.getAmount() != LiquidState.FULL_AMOUNT) {
            return null;
        }
        Block above = block.getLevel().getLoadedBlock(block.getPosition().add(0, 1, 0));
        int age = above == null || above.getState().getType() != BlockTypes.KELP ? ThreadLocalRandom.current().nextInt(MAX_AGE)
                : MAX_AGE;
        return state.withTrait(BlockTraits.KELP_AGE, age);
    };

    /**
     * Any water amount suffices here, unlike placement. The block below must not be tagged
     * CANNOT_SUPPORT_KELP and must be kelp or offer a sturdy UP face.
     */
    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        if (!block.getLiquid().getType().isSameFamily(LiquidTypes.WATER)) {
            return false;
        }
        Vector3i below = block.getPosition().add(0, -1, 0);
        BlockState state = block.getLevel().getBlockState(below);
        return !state.is(BlockTags.CANNOT_SUPPORT_KELP) && (state.getType() == BlockTypes.KELP
                || BlockSupport.isFaceSturdy(block.getLevel(), below, Direction.UP));
    };

    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        if (!CAN_SURVIVE.execute(block)) {
            // Breaking is deferred one tick instead of happening during the neighbour update.
            block.getLevel().scheduleUpdate(block.getPosition(), 1);
            return;
        }
        Block above = block.getLevel().getLoadedBlock(block.getPosition().add(0, 1, 0));
        // A segment that now has kelp above is pinned at MAX_AGE so it stops growing.
        if (above != null && above.getState().getType() == BlockTypes.KELP
                && block.getState().ensureTrait(BlockTraits.KELP_AGE) != MAX_AGE) {
            block.set(block.getState().withTrait(BlockTraits.KELP_AGE, MAX_AGE), false, false);
        }
    };

    public static final TickBlockHandler ON_TICK = (block, random) -> {
        if (!CAN_SURVIVE.execute(block)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
        }
    };

    /**
     * Falls back to ThreadLocalRandom when no random source is passed.
     */
    public static final TickBlockHandler ON_RANDOM_TICK = (block, random) ->
            growNaturally(block, random == null ? ThreadLocalRandom.current() : random);

    /**
     * When a segment goes, the one below, if pinned at MAX_AGE, becomes the new top and gets a
     * random age below MAX_AGE so it can grow again.
     */
    public static final ComplexBlockHandler ON_REMOVE = block -> {
        Block below = block.getLevel().getLoadedBlock(block.getPosition().add(0, -1, 0));
        if (below != null && below.getState().getType() == BlockTypes.KELP
                && below.getState().ensureTrait(BlockTraits.KELP_AGE) == MAX_AGE) {
            below.set(below.getState().withTrait(
                    BlockTraits.KELP_AGE,
                    ThreadLocalRandom.current().nextInt(MAX_AGE)
            ), false, false);
        }
    };

    /**
     * Walks upward from the fertilized segment to the first non-kelp block. If that block is
     * water, the result asks to place nextTip of the top segment there; an unloaded block or
     * reaching the height limit yields no change. For example, kelp at y 10 to 12 fertilized at y
     * 10 visits 11 and 12 and targets y 13. The change is only returned here, not applied.
     */
    public static final FertilizeBlockHandler FERTILIZE = (block, player, random) -> {
        Level level = block.getLevel();
        Block tip = block;
        // Walk up the kelp column to find the block above its top
        while (tip.getPosition().getY() + 1 < level.getMaxHeight()) {
            Block above = level.getLoadedBlock(tip.getPosition().add(0, 1, 0));
            if (above == null) {
                return FertilizationResult.none();
            }
            if (above.getState().getType() != BlockTypes.KELP) {
                return canGrowInto(above)
                        ? new FertilizationResult(List.of(new BlockChange(above, nextTip(tip.getState()))), List.of())
                        : FertilizationResult.none();
            }
            tip = above;
        }
        return FertilizationResult.none();
    };

    /**
     * Always one kelp item, whatever the context.
     */
    public static final BlockLootHandler GET_LOOT = (block, context) -> List.of(ItemStack.from(ItemTypes.KELP));

    public static final PickBlockHandler GET_PICK_BLOCK = block -> ItemStack.from(ItemTypes.KELP);

    /**
     * Returns without growing when the age is at MAX_AGE, the roll is 0.14 or more (so about one
     * tick in seven grows), or the block above would reach the height limit.
     */
    private static void growNaturally(Block block, RandomGenerator random) {
        BlockState state = block.getState();
        if (state.ensureTrait(BlockTraits.KELP_AGE) >= MAX_AGE || random.nextDouble() >= GROWTH_CHANCE
                || block.getPosition().getY() + 1 >= block.getLevel().getMaxHeight()) {
            return;
        }

        Block above = block.getLevel().getLoadedBlock(block.getPosition().add(0, 1, 0));
        if (above == null || !canGrowInto(above)) {
            return;
        }

        BlockState replaced = above.getState();
        BlockSpreadEvent event = new BlockSpreadEvent(above, block, nextTip(state));
        block.getLevel().getServer().getEventManager().fire(event);
        // States captured before the event are compared afterwards, so a listener that changed
        // either block stops the growth; the event's new state is what gets placed.
        if (!event.isCancelled()
                && block.getLevel().getBlockState(block.getPosition()) == state
                && block.getLevel().getBlockState(above.getPosition()) == replaced) {
            above.set(event.getNewState());
        }
    }

    /**
     * Age plus one, capped at MAX_AGE; for example, age 3 gives 4, and an age already at MAX_AGE
     * stays there.
     */
    private static BlockState nextTip(BlockState state) {
        return state.withTrait(BlockTraits.KELP_AGE, Math.min(state.ensureTrait(BlockTraits.KELP_AGE) + 1, MAX_AGE));
    }

    /**
     * Requires a liquid block of the water family, so a non-liquid block holding water does not
     * count.
     */
    private static boolean canGrowInto(Block block) {
        return block.getState().getType().isLiquid()
                && block.getLiquid().getType().isSameFamily(LiquidTypes.WATER);
    }
}
