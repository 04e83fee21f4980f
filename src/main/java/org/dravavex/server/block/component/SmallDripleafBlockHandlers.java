/*
 * Handles a two-block small dripleaf. Both halves use the same block type and differ only in the
 * IS_UPPER_BLOCK trait. The placement checks look at the soil under the bottom cell and the room
 * above it, and ON_PLACE then writes both halves. If the upper write fails, ON_PLACE restores the
 * bottom cell. State and neighbour changes schedule a one-tick update when the pair is broken, and
 * the tick breaks the block. Fertilizing produces, but does not apply, the changes that turn the
 * pair and the cells above it into a big dripleaf column.
 */
package org.dravavex.server.block.component;

import java.util.ArrayList;
import java.util.List;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.BlockDestroyHandler;
import org.dravavex.api.block.component.BooleanBlockHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlaceBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.data.DripleafTilt;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.BlockLayerRules;
import org.dravavex.server.block.BlockLayers;

public final class SmallDripleafBlockHandlers {
    private SmallDripleafBlockHandlers() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Returns null, meaning no placement, in three cases: the top half would reach the height
     * limit, the soil cannot hold the plant, or the cell above is unloaded or blocked. Otherwise
     * it takes the default state and forces it to the bottom half.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPosition) -> {
        // For example, with a max height of 320, placing at y 319 gives 320 >= 320, so placement
        // is refused.
        if (block.getPosition().getY() + 1 >= block.getLevel().getMaxHeight() || SmallDripleafBlockHandlers.blocksPlanting(block)) {
            return null;
        }
        Block upper = block.getLevel().getLoadedBlock(block.getPosition().add(0, 1, 0));
        if (upper == null || SmallDripleafBlockHandlers.blocksPlacement(upper)) {
            return null;
        }
        return DefaultPlacementStateHandler.INSTANCE.execute(state, block, player, face, clickPosition).withTrait(BlockTraits.IS_UPPER_BLOCK, false);
    };

    public static final BooleanBlockHandler CAN_BE_PLACED = block -> {
        Block existing = block.getLevel().getLoadedBlock(block.getPosition());
        return existing != null && !SmallDripleafBlockHandlers.blocksPlanting(existing);
    };

    /**
     * An upper half survives only on a lower small dripleaf half. A lower half survives on
     * dripleaf soil, or on vegetation soil when its own liquid is a water source or falling water.
     * Because && binds tighter than ||, the liquid checks apply only to the vegetation-tag case.
     */
    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        Block support = block.getLevel().getLoadedBlock(block.getPosition().add(0, -1, 0));
        if (support == null) {
            return false;
        }
        if (block.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK)) {
            return support.getState().getType() == BlockTypes.SMALL_DRIPLEAF_BLOCK
                    && !support.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK);
        }
        return support.getState().is(BlockTags.SUPPORTS_SMALL_DRIPLEAF)
                || support.getState().is(BlockTags.SUPPORTS_VEGETATION)
                && (block.getLiquid().isSource() || block.getLiquid().isFalling())
                && block.getLiquid().getType().isSameFamily(LiquidTypes.WATER);
    };

    /**
     * Both target cells are validated, including a primary-layer replacement check, before
     * anything is written. The writes pass false, false, and neighbours are updated only once both
     * halves are in place.
     */
    public static final PlaceBlockHandler ON_PLACE = (state, player, position, face, clickPosition) -> {
        if (player == null || position.getY() + 1 >= player.getLevel().getMaxHeight()) {
            return false;
        }

        Level level = player.getLevel();
        Block targetBlock = level.getLoadedBlock(position);
        Block upperBlock = level.getLoadedBlock(position.add(0, 1, 0));
        BlockState bottomState = state.withTrait(BlockTraits.IS_UPPER_BLOCK, false);
        BlockState topState = state.withTrait(BlockTraits.IS_UPPER_BLOCK, true);
        if (targetBlock == null || upperBlock == null
                || SmallDripleafBlockHandlers.blocksPlanting(targetBlock)
                || SmallDripleafBlockHandlers.blocksPlacement(upperBlock)
                || BlockLayerRules.resolveReplacement(new BlockLayers(targetBlock.getState(), targetBlock.getSecondaryState()), BlockLayer.PRIMARY, bottomState) == null
                || BlockLayerRules.resolveReplacement(new BlockLayers(upperBlock.getState(), upperBlock.getSecondaryState()), BlockLayer.PRIMARY, topState) == null) {
            return false;
        }
        if (!level.setBlockState(position, bottomState, false, false)) {
            return false;
        }
        if (!level.setBlockState(upperBlock.getPosition(), topState, false, false)) {
            // If the top half could not be set, both layers of the bottom cell are restored from
            // the snapshot taken before writing, so no lone bottom half is left behind.
            level.setBlockState(position, targetBlock.getState(), false, false);
            level.setBlockState(position, BlockLayer.SECONDARY, targetBlock.getSecondaryState(), false, false);
            return false;
        }
        level.updateAround(position);
        level.updateAround(upperBlock.getPosition());
        return true;
    };

    public static final BlockDestroyHandler ON_DESTROY = VegetationBlockHandlers.DOUBLE_PLANT_DESTROY;

    /**
     * Only schedules an update; the actual removal happens in ON_TICK after the structure is
     * checked again.
     */
    public static final ComplexBlockHandler ON_STATE_CHANGED = block -> {
        if (!SmallDripleafBlockHandlers.CAN_SURVIVE.execute(block)) {
            block.getLevel().scheduleUpdate(block.getPosition(), 1);
        }
    };

    /**
     * Checks the whole pair, not just the soil, so losing the other half also triggers an update.
     */
    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, direction) -> {
        if (SmallDripleafBlockHandlers.hasBrokenStructure(block)) {
            block.getLevel().scheduleUpdate(block.getPosition(), 1);
        }
    };

    public static final TickBlockHandler ON_TICK = (block, random) -> {
        // Checks again at tick time, because the pair may have changed between scheduling and the
        // tick.
        if (SmallDripleafBlockHandlers.hasBrokenStructure(block)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
        }
    };

    public static final FertilizeBlockHandler FERTILIZE = (block, player, random) -> {
        Level level = block.getLevel();
        // Whether this is called on the top or the bottom half, everything below works from the
        // bottom half. It returns none unless that half is a surviving lower dripleaf with a lower
        // half directly above it.
        Block bottom = block.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK) ? level.getLoadedBlock(block.getPosition().add(0, -1, 0)) : block;
        if (bottom == null
                || bottom.getState().getType() != BlockTypes.SMALL_DRIPLEAF_BLOCK
                || bottom.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK)
                || !SmallDripleafBlockHandlers.CAN_SURVIVE.execute(bottom)) {
            return FertilizationResult.none();
        }

        Vector3i basePos = bottom.getPosition();
        Block upper = level.getLoadedBlock(basePos.add(0, 1, 0));
        if (upper == null
                || upper.getState().getType() != BlockTypes.SMALL_DRIPLEAF_BLOCK
                || !upper.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK)) {
            return FertilizationResult.none();
        }

        // Grow a big dripleaf column from the bottom half: stems below, head on top.
        int desiredHeight = random.nextInt(2, 6);
        // The column is collected from the base upward. It stops early at a growth blocker or at
        // the height limit, and the whole growth is abandoned if any cell is unloaded. For
        // example, with desiredHeight 4 and a blocker at base+2, the column is base and base+1.
        List<Block> column = new ArrayList<>();
        for (int y = 0; y < desiredHeight && basePos.getY() + y < level.getMaxHeight(); y++) {
            Block target = level.getLoadedBlock(basePos.add(0, y, 0));
            if (target == null) {
                return FertilizationResult.none();
            }
            if (BigDripleafBlockHandlers.blocksGrowth(target)) {
                break;
            }
            column.add(target);
        }

        BlockState head = BlockTypes.BIG_DRIPLEAF.getDefaultState()
                .withTrait(BlockTraits.DRIPLEAF_HEAD, true)
                .withTrait(BlockTraits.DRIPLEAF_TILT, DripleafTilt.NONE)
                .withTrait(BlockTraits.CARDINAL_DIRECTION, bottom.getState().ensureTrait(BlockTraits.CARDINAL_DIRECTION));
        List<BlockChange> changes = new ArrayList<>();
        // The last cell of the column gets the head and every earlier cell gets a stem, so in the
        // example above the base becomes a stem and base+1 the head. The head keeps the bottom
        // half's cardinal direction.
        for (int i = 0; i < column.size(); i++) {
            changes.add(new BlockChange(column.get(i), i == column.size() - 1 ? head : BigDripleafBlockHandlers.stem(head)));
        }
        // The changes are returned for the caller to apply; nothing in the level is modified here,
        // and the second list is empty.
        return new FertilizationResult(changes, List.of());
    };

    /**
     * True when the cell is not replaceable, or when it is a liquid of a family other than water.
     * A replaceable water cell therefore does not block placement.
     */
    private static boolean blocksPlacement(Block block) {
        if (!block.getState().isReplaceable()) {
            return true;
        }
        return block.getState().getType().isLiquid() && !block.getLiquid().getType().isSameFamily(LiquidTypes.WATER);
    }

    /**
     * True when the soil below is unloaded, or when it is neither dripleaf soil nor vegetation
     * soil with water in this cell. Unlike CAN_SURVIVE, any water counts here, with no source or
     * falling requirement.
     */
    private static boolean blocksPlanting(Block block) {
        // Plantable on dripleaf soil, or on vegetation soil when the block holds water.
        Block soil = block.getLevel().getLoadedBlock(block.getPosition().add(0, -1, 0));
        if (soil == null) {
            return true;
        }
        BlockState soilState = soil.getState();
        return !soilState.is(BlockTags.SUPPORTS_SMALL_DRIPLEAF)
                && (!soilState.is(BlockTags.SUPPORTS_VEGETATION) || !block.getLiquid().getType().isSameFamily(LiquidTypes.WATER));
    }

    /**
     * Also reports a broken structure when this half cannot survive. An upper half looks down for
     * its partner and a lower half looks up, and a partner with the same half type counts as
     * broken.
     */
    private static boolean hasBrokenStructure(Block block) {
        // The other half must be a small dripleaf of the opposite half type.
        boolean upper = block.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK);
        Block relative = block.getLevel().getLoadedBlock(block.getPosition().add(0, upper ? -1 : 1, 0));
        return !SmallDripleafBlockHandlers.CAN_SURVIVE.execute(block)
                || relative == null
                || relative.getState().getType() != BlockTypes.SMALL_DRIPLEAF_BLOCK
                || relative.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK) == upper;
    }
}
