/*
 * Drives mangrove propagules. Placement yields a standing propagule at full age, and survival
 * depends on a tagged block above a hanging propagule or below a standing one. Random ticks age
 * hanging propagules and sometimes turn standing ones into a mangrove tree; fertilizing does the
 * same steps but returns them as plans to the caller. A tree is built in order:
 * MangroveTreeGenerator makes a plan, a StructureGrowEvent is fired, every planned block is
 * checked to still be as planned, and then all changes are applied in one batch. Loot and pick
 * block both give the propagule item, and loot only does so at full age.
 */
package org.dravavex.server.block.component;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.event.block.BlockGrowEvent;
import org.dravavex.api.event.level.StructureGrowEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.Location;
import org.dravavex.api.util.Direction;
import org.dravavex.server.level.feature.tree.MangroveTreeGenerator;

@UtilityClass
public final class MangrovePropaguleBlockHandlers {

    /**
     * Highest value of the stage trait's range. Placed propagules start here, and hanging ones
     * stop aging here.
     */
    private final int MAX_AGE = BlockTraits.PROPAGULE_STAGE.getRange().getEnd();

    public final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, click) -> {
        return state.withTrait(BlockTraits.IS_HANGING, false).withTrait(BlockTraits.PROPAGULE_STAGE, MAX_AGE);
    };

    public final SurviveBlockHandler CAN_SURVIVE = block -> {
        boolean hanging = block.getState().ensureTrait(BlockTraits.IS_HANGING);
        // Hanging propagules look one block up and standing ones one block down. An unloaded
        // support counts as no support.
        Block support = block.getLevel().getLoadedBlock(block.getPosition().add(0, hanging ? 1 : -1, 0));
        return support != null && support.getState().is(hanging ? BlockTags.SUPPORTS_HANGING_MANGROVE_PROPAGULE : BlockTags.SUPPORTS_MANGROVE_PROPAGULE);
    };

    public final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = VegetationBlockHandlers.checkSurvival(CAN_SURVIVE);

    public final TickBlockHandler ON_RANDOM_TICK = (block, random) -> {
        BlockState state = block.getState();
        if (!CAN_SURVIVE.execute(block)) {
            return;
        }

        RandomGenerator source = random == null ? ThreadLocalRandom.current() : random;
        if (!state.ensureTrait(BlockTraits.IS_HANGING)) {
            // One chance in seven per random tick, since nextInt(7) yields 0 to 6.
            if (source.nextInt(7) == 0) {
                growTree(block, source);
            }
            return;
        }

        if (state.ensureTrait(BlockTraits.PROPAGULE_STAGE) >= MAX_AGE) {
            return;
        }

        BlockGrowEvent event = new BlockGrowEvent(block, state.incrementTrait(BlockTraits.PROPAGULE_STAGE));
        block.getLevel().getServer().getEventManager().fire(event);
        // The state the listeners leave in the event is written only if the event was not
        // cancelled and the block still holds the state read at the start. For example, stage 2
        // becomes 3 only if the block is still at stage 2.
        if (!event.isCancelled() && block.getLevel().getBlockState(block.getPosition()) == state) {
            block.set(event.getNewState());
        }
    };

    public final FertilizeBlockHandler FERTILIZE = (block, player, random) -> {
        BlockState state = block.getState();
        if (!CAN_SURVIVE.execute(block)) {
            return FertilizationResult.none();
        }

        if (!state.ensureTrait(BlockTraits.IS_HANGING)) {
            // For standing propagules, a roll below 0.45 lets the generator try. The plan's
            // changes are returned, not applied, and "unchanged" is reported when the roll fails
            // or no plan is produced.
            if (random.nextFloat() >= 0.45F) {
                return FertilizationResult.unchanged();
            }
            MangroveTreeGenerator.Plan plan = MangroveTreeGenerator.generate(block, random);
            return plan == null ? FertilizationResult.unchanged() : new FertilizationResult(plan.blocks(), List.of(), true, plan.type());
        }

        if (state.ensureTrait(BlockTraits.PROPAGULE_STAGE) >= MAX_AGE) {
            return FertilizationResult.none();
        }

        return new FertilizationResult(List.of(new BlockChange(block, state.incrementTrait(BlockTraits.PROPAGULE_STAGE))), List.of());
    };

    public final FertilizeBlockHandler FERTILIZE_LEAVES = (block, player, random) -> {
        // At or below the level's minimum height there is no block below to fill.
        if (block.getPosition().getY() <= block.getLevel().getMinHeight()) {
            return FertilizationResult.none();
        }

        Block below = block.getLevel().getLoadedBlock(Direction.DOWN.relative(block.getPosition()));
        if (below != null && below.getState() == BlockStates.AIR) {
            // A new hanging propagule starts at stage 0, and it is only placed into plain air
            // below the leaves.
            BlockState propagule = BlockStates.MANGROVE_PROPAGULE.withTrait(BlockTraits.IS_HANGING, true).withTrait(BlockTraits.PROPAGULE_STAGE, 0);
            return new FertilizationResult(List.of(new BlockChange(below, propagule)), List.of());
        }
        return FertilizationResult.none();
    };

    public final BlockLootHandler GET_LOOT = (block, context) -> {
        return block.getState().ensureTrait(BlockTraits.PROPAGULE_STAGE) == MAX_AGE ? List.of(ItemStack.from(ItemTypes.MANGROVE_PROPAGULE)) : List.of();
    };

    public final PickBlockHandler GET_PICK_BLOCK = block -> ItemStack.from(ItemTypes.MANGROVE_PROPAGULE);

    private void growTree(Block block, RandomGenerator random) {
        MangroveTreeGenerator.Plan plan = MangroveTreeGenerator.generate(block, random);
        if (plan == null) {
            return;
        }

        Level level = block.getLevel();
        StructureGrowEvent event = new StructureGrowEvent(Location.from(block.getPosition(), level), plan.type(), false, null, plan.blocks());
        level.getServer().getEventManager().fire(event);
        // Growth is dropped if the event is cancelled or the propagule block changed while
        // listeners ran.
        if (event.isCancelled() || level.getBlockState(block.getPosition()) != block.getState()) {
            return;
        }

        // Every planned change, possibly edited by listeners, must target this level and a loaded
        // block whose primary and secondary states still match the plan's snapshot. One mismatch
        // abandons the whole tree, so no partial tree is built.
        for (BlockChange change : event.getBlocks()) {
            Block current = level.getLoadedBlock(change.block().getPosition());
            if (change.block().getLevel() != level || current == null || current.getState() != change.block().getState() || current.getSecondaryState() != change.block().getSecondaryState()) {
                return;
            }
        }

        // Changes are applied together in one batch of block updates.
        level.batchBlockUpdates(() -> {
            for (BlockChange change : event.getBlocks()) {
                change.block().set(change.newState());
            }
        });
    }
}
