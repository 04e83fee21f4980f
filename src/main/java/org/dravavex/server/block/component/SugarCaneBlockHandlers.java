/*
 * Sugar cane (REEDS) behaviour as a set of block handlers: a survival rule, neighbour and
 * scheduled-tick handling that breaks unsupported cane one tick later, random-tick growth driven
 * by the AGE trait, fertilizing that fills the column, and fixed sugar cane drops. CAN_SURVIVE is
 * the shared check used by the neighbour, tick and fertilize paths, and both growth and
 * fertilizing cap a column at MAX_HEIGHT blocks. Lombok's UtilityClass makes every member static.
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
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.event.block.BlockGrowEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;

@UtilityClass
public class SugarCaneBlockHandlers {

    /**
     * Tallest column, counted in blocks including the bottom one; natural growth stops at this
     * height and fertilizing fills up to it.
     */
    private final int MAX_HEIGHT = 3;
    /**
     * Growth happens only when AGE is already at this value, so each new block takes 16 random
     * ticks: 15 increments plus the one that grows and resets the age.
     */
    private final int MAX_AGE = 15;

    /**
     * Cane standing on cane always survives, so only the bottom block needs a tagged support below
     * with water or a SUPPORTS_SUGAR_CANE_ADJACENTLY block beside that support; an unloaded block
     * below counts as no support.
     */
    public final SurviveBlockHandler CAN_SURVIVE = block -> {
        Level level = block.getLevel();
        Vector3i belowPosition = block.getPosition().add(0, -1, 0);
        Block below = level.getLoadedBlock(belowPosition);
        if (below == null) {
            return false;
        }

        if (below.getState().getType() == BlockTypes.REEDS) {
            return true;
        }

        if (!below.getState().is(BlockTags.SUPPORTS_SUGAR_CANE)) {
            return false;
        }

        // The horizontal neighbours are checked around the supporting block, not around the cane
        // itself; unloaded neighbours are skipped.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            Block adjacent = level.getLoadedBlock(direction.relative(belowPosition));
            if (adjacent != null && (adjacent.getLiquid().getType().isSameFamily(LiquidTypes.WATER) ||
                            adjacent.getState().is(BlockTags.SUPPORTS_SUGAR_CANE_ADJACENTLY))) {
                return true;
            }
        }

        return false;
    };

    /**
     * Breaking is deferred to a scheduled tick one step later instead of done here, and ON_TICK
     * checks survival again before removing the block.
     */
    public final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbour) -> {
        if (!CAN_SURVIVE.execute(block)) {
            block.getLevel().scheduleUpdate(block.getPosition(), 1);
        }
    };

    public final TickBlockHandler ON_TICK = (block, random) -> {
        if (!CAN_SURVIVE.execute(block)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
        }
    };

    public final TickBlockHandler ON_RANDOM_TICK = (block, random) -> SugarCaneBlockHandlers.growNaturally(block);

    /**
     * Walks down to the lowest cane block, then adds cane at the one or two positions above it
     * that are not cane yet. Example: a single cane with air above yields two changes and a full
     * three-block column; a two-block column yields one change.
     */
    public final FertilizeBlockHandler FERTILIZE = (block, user, random) -> {
        Level level = block.getLevel();
        Block base = block;
        while (base.getPosition().getY() > level.getMinHeight()) {
            Block below = level.getLoadedBlock(base.getPosition().add(0, -1, 0));
            // An unloaded block in the column aborts fertilizing instead of treating that spot as
            // the bottom.
            if (below == null) {
                return FertilizationResult.none();
            }
            if (below.getState().getType() != BlockTypes.REEDS) {
                break;
            }
            base = below;
        }
        if (!CAN_SURVIVE.execute(base)) {
            return FertilizationResult.none();
        }

        List<BlockChange> changes = new ArrayList<>(2);
        for (int height = 1; height < MAX_HEIGHT; height++) {
            var position = base.getPosition().add(0, height, 0);
            if (position.getY() >= level.getMaxHeight()) {
                break;
            }
            Block target = level.getLoadedBlock(position);
            if (target == null) {
                break;
            }
            // Existing cane is kept and the loop continues above it; the first position holding
            // any other block or any liquid ends the fill.
            if (target.getState().getType() != BlockTypes.REEDS) {
                if (isGrowthObstructed(target)) {
                    break;
                }
                changes.add(new BlockChange(target, BlockTypes.REEDS.getDefaultState()));
            }
        }
        return changes.isEmpty() ? FertilizationResult.none() : new FertilizationResult(changes, List.of());
    };

    public final BlockLootHandler GET_LOOT = (block, lootContext) -> List.of(ItemStack.from(ItemTypes.SUGAR_CANE));

    public final PickBlockHandler GET_PICK_BLOCK = block -> ItemStack.from(ItemTypes.SUGAR_CANE);

    /**
     * Checks that the space above is empty, counts the column below, then either ages this block
     * or, at MAX_AGE, places cane above it.
     */
    private void growNaturally(Block block) {
        Level level = block.getLevel();
        if (block.getPosition().getY() + 1 >= level.getMaxHeight()) {
            return;
        }
        Block above = level.getLoadedBlock(block.getPosition().add(0, 1, 0));
        if (above == null || isGrowthObstructed(above)) {
            return;
        }
        // height counts this block plus the cane found below it; with two cane blocks below it
        // reaches 3 and growth stops.
        int height = 1;
        while (height < MAX_HEIGHT) {
            Block below = level.getLoadedBlock(block.getPosition().add(0, -height, 0));
            if (below == null) {
                return;
            }
            if (below.getState().getType() != BlockTypes.REEDS) {
                break;
            }
            height++;
        }
        if (height >= MAX_HEIGHT) {
            return;
        }

        BlockState original = block.getState();
        int age = original.ensureTrait(BlockTraits.AGE);
        if (age < MAX_AGE) {
            block.set(original.withTrait(BlockTraits.AGE, age + 1), false, false);
            return;
        }

        // Listeners may change the world, so the new block is placed only if both this block and
        // the one above still hold the states they had before the event, compared with ==.
        BlockGrowEvent event = new BlockGrowEvent(above, BlockTypes.REEDS.getDefaultState());
        level.getServer().getEventManager().fire(event);
        if (!event.isCancelled() && level.getBlockState(block.getPosition()) == original &&
                level.getBlockState(above.getPosition()) == above.getState()) {
            above.set(event.getNewState());
        }
        // Age is reset even when the event was cancelled, so a cancelled growth waits another full
        // cycle.
        if (level.getBlockState(block.getPosition()) == original) {
            block.set(original.withTrait(BlockTraits.AGE, 0), false, false);
        }
    }

    private boolean isGrowthObstructed(Block block) {
        return block.getState().getType() != BlockTypes.AIR || !block.getLiquid().isEmpty();
    }
}
