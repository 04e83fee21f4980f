/*
 * Implements big dripleaf behaviour as handler lambdas over vertical columns of stem blocks topped
 * by one head. Placement and fertilizing build columns; the survival check decides whether each
 * part is supported, and the neighbour, state-change and tick handlers break or reschedule parts
 * that are not. Entity contact, projectile hits and ticks move the head's tilt through setTilt,
 * which fires events, writes the state, plays sounds and schedules the next tick, while redstone
 * power forces the tilt back to NONE.
 */
package org.dravavex.server.block.component;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.EntityBlockHandler;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.Event;
import org.dravavex.api.event.entity.EntityChangeBlockEvent;
import org.dravavex.api.event.entity.EntityInteractEvent;
import org.dravavex.api.event.player.PlayerInteractEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.data.DripleafTilt;
import org.dravavex.server.block.util.RedstoneSignals;

@UtilityClass
public class BigDripleafBlockHandlers {

    /**
     * Starts from the default placement and copies the facing of a big dripleaf directly below, so
     * a stacked column shares one direction; the new block is always an untilted head.
     */
    public final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, click) -> {
        var below = block.getRelativeState(0, -1, 0);
        var placement = DefaultPlacementStateHandler.INSTANCE.execute(state, block, player, face, click);
        if (below.getType() == BlockTypes.BIG_DRIPLEAF) {
            placement = placement.withTrait(BlockTraits.CARDINAL_DIRECTION, below.ensureTrait(BlockTraits.CARDINAL_DIRECTION));
        }
        return placement.withTrait(BlockTraits.DRIPLEAF_HEAD, true)
                .withTrait(BlockTraits.DRIPLEAF_TILT, DripleafTilt.NONE);
    };

    /**
     * Fails when the block below is not loaded. A head needs a supporting-tag block or any
     * dripleaf below, while a stem needs a supporting-tag block or another stem below, plus a
     * dripleaf directly above.
     */
    public final SurviveBlockHandler CAN_SURVIVE = block -> {
        var below = block.getLevel().getLoadedBlock(block.getPosition().add(0, -1, 0));
        if (below == null) return false;
        var head = block.getState().ensureTrait(BlockTraits.DRIPLEAF_HEAD);
        var supported = below.getState().is(BlockTags.SUPPORTS_BIG_DRIPLEAF)
                || below.getState().getType() == BlockTypes.BIG_DRIPLEAF && (head || !below.getState().ensureTrait(BlockTraits.DRIPLEAF_HEAD));
        if (head || !supported) return supported;
        var above = block.getLevel().getLoadedBlock(block.getPosition().add(0, 1, 0));
        // Example: a stem on a supporting block with air above returns false here, even though it
        // is supported from below.
        return above != null && above.getState().getType() == BlockTypes.BIG_DRIPLEAF;
    };

    public final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        var state = block.getState();
        // An unsupported head breaks at once, while a stem only schedules an update with delay 1,
        // and ON_TICK then breaks it.
        if (!CAN_SURVIVE.execute(block)) {
            if (state.ensureTrait(BlockTraits.DRIPLEAF_HEAD)) {
                block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
            } else {
                block.getLevel().scheduleUpdate(block.getPosition(), 1);
            }
            return;
        }
        if (!state.ensureTrait(BlockTraits.DRIPLEAF_HEAD)) return;
        var above = block.getRelativeState(0, 1, 0);
        // A head that has another head placed on it turns into a stem, so each column keeps a
        // single head.
        if (above.getType() == BlockTypes.BIG_DRIPLEAF && above.ensureTrait(BlockTraits.DRIPLEAF_HEAD)) {
            block.set(stem(state));
        } else if (RedstoneSignals.hasNeighborSignal(block)) {
            setTilt(block, DripleafTilt.NONE, null);
        }
    };

    public final ComplexBlockHandler ON_STATE_CHANGED = block -> {
        // Reset scheduled update
        if (!block.getState().ensureTrait(BlockTraits.DRIPLEAF_HEAD)) {
            block.getLevel().cancelScheduledUpdate(block.getPosition());
            if (!CAN_SURVIVE.execute(block)) {
                block.getLevel().scheduleUpdate(block.getPosition(), 1);
            }
        }
    };

    public final EntityInsideBlockHandler ON_ENTITY_INSIDE = (block, entity, precise) -> {
        if (!block.getState().ensureTrait(BlockTraits.DRIPLEAF_HEAD)) return;
        // Only an untilted head reacts, and only to a grounded entity above the block's base Y
        // plus 0.6875 while no redstone signal is present.
        if (block.getState().ensureTrait(BlockTraits.DRIPLEAF_TILT) != DripleafTilt.NONE
                || !entity.isOnGround()
                || entity.getPosition().getY() <= block.getPosition().getY() + 0.6875f
                || RedstoneSignals.hasNeighborSignal(block)) return;
        Event interaction;
        // Players get a physical-interaction event and other entities a generic interaction event;
        // cancelling it leaves the leaf untilted.
        if (entity instanceof Player player) {
            interaction = new PlayerInteractEvent(player, null, block, null, PlayerInteractEvent.Action.PHYSICAL);
        } else {
            interaction = new EntityInteractEvent(entity, block);
        }
        block.getLevel().getServer().getEventManager().fire(interaction);
        if (!interaction.isCancelled()) {
            setTilt(block, DripleafTilt.UNSTABLE, entity);
        }
    };

    public final EntityBlockHandler ON_PROJECTILE_HIT = (block, projectile) -> {
        if (block.getState().ensureTrait(BlockTraits.DRIPLEAF_HEAD)) {
            setTilt(block, DripleafTilt.FULL_TILT, projectile);
        }
    };

    public final TickBlockHandler ON_TICK = (block, random) -> {
        if (!CAN_SURVIVE.execute(block)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
            return;
        }
        var state = block.getState();
        if (!state.ensureTrait(BlockTraits.DRIPLEAF_HEAD)) return;
        // Each tick moves the tilt one step, UNSTABLE to PARTIAL_TILT to FULL_TILT to NONE, with
        // setTilt scheduling delays of 10, 10 and 100 between the steps; power skips straight to
        // NONE.
        var next = RedstoneSignals.hasNeighborSignal(block)
                ? DripleafTilt.NONE
                : switch (state.ensureTrait(BlockTraits.DRIPLEAF_TILT)) {
            case NONE, FULL_TILT -> DripleafTilt.NONE;
            case UNSTABLE -> DripleafTilt.PARTIAL_TILT;
            case PARTIAL_TILT -> DripleafTilt.FULL_TILT;
        };
        setTilt(block, next, null);
    };

    public final FertilizeBlockHandler FERTILIZE = (block, player, random) -> {
        var head = block;
        // Climbs from the fertilized block to the column's head, giving no result if it reaches
        // the height limit or finds an unloaded or non-dripleaf block first.
        while (!head.getState().ensureTrait(BlockTraits.DRIPLEAF_HEAD)) {
            if (head.getPosition().getY() + 1 >= head.getLevel().getMaxHeight()) {
                return FertilizationResult.none();
            }
            head = head.getLevel().getLoadedBlock(head.getPosition().add(0, 1, 0));
            if (head == null || head.getState().getType() != BlockTypes.BIG_DRIPLEAF) {
                return FertilizationResult.none();
            }
        }
        if (head.getPosition().getY() + 1 >= head.getLevel().getMaxHeight()) return FertilizationResult.none();
        var headAbove = head.getLevel().getLoadedBlock(head.getPosition().add(0, 1, 0));
        if (headAbove == null || blocksGrowth(headAbove)) return FertilizationResult.none();
        // The new head takes its facing from the fertilized block rather than from the old head.
        // Example: a stem at y 64 with its head at 65 and air at 66 yields a stem at 65 and a new
        // head at 66.
        var grown = head.getState().withTrait(BlockTraits.DRIPLEAF_HEAD, true)
                .withTrait(BlockTraits.DRIPLEAF_TILT, DripleafTilt.NONE)
                .withTrait(BlockTraits.CARDINAL_DIRECTION, block.getState().ensureTrait(BlockTraits.CARDINAL_DIRECTION));
        return new FertilizationResult(List.of(
                new BlockChange(head, stem(grown)),
                new BlockChange(headAbove, grown)
        ), List.of());
    };

    /**
     * Both heads and stems drop exactly one big dripleaf item.
     */
    public final BlockLootHandler GET_LOOT = (block, context) -> List.of(ItemStack.from(ItemTypes.BIG_DRIPLEAF));

    public final PickBlockHandler GET_PICK_BLOCK = block -> ItemStack.from(ItemTypes.BIG_DRIPLEAF);

    /**
     * Clears the head flag and the tilt but keeps the other traits, such as facing.
     */
    public BlockState stem(BlockState state) {
        return state.withTrait(BlockTraits.DRIPLEAF_HEAD, false).withTrait(BlockTraits.DRIPLEAF_TILT, DripleafTilt.NONE);
    }

    /**
     * Growth is allowed into air, a small dripleaf, or a liquid state whose block holds a
     * water-family liquid; anything else blocks it.
     */
    public boolean blocksGrowth(Block block) {
        var state = block.getState();
        return state != BlockStates.AIR && state.getType() != BlockTypes.SMALL_DRIPLEAF_BLOCK && (!state.getType().isLiquid() || !block.getLiquid().getType().isSameFamily(LiquidTypes.WATER));
    }

    private void setTilt(Block block, DripleafTilt tilt, @Nullable Entity entity) {
        var level = block.getLevel();
        var state = block.getState();
        var previous = state.ensureTrait(BlockTraits.DRIPLEAF_TILT);
        var tilted = state.withTrait(BlockTraits.DRIPLEAF_TILT, tilt);
        // The change event is only fired when an entity caused the tilt, so tick and redstone
        // resets cannot be cancelled this way.
        if (entity != null) {
            var event = new EntityChangeBlockEvent(entity, block, tilted);
            level.getServer().getEventManager().fire(event);
            if (event.isCancelled()) return;
        }
        // Aborts if the stored state no longer matches the one read above, for example because an
        // event listener changed it.
        if (level.getBlockState(block.getPosition()) != state) return;
        // Setting the same tilt skips the write but still goes on to the sound and reschedule checks below.
        if (previous != tilt && !level.setBlockState(block.getPosition(), tilted, false, false)) return;
        // FULL_TILT always plays a sound, while other tilts play one only when they change the
        // state, and UNSTABLE never does; NONE uses the tilt-up sound and every other tilt the
        // tilt-down sound.
        if (tilt == DripleafTilt.FULL_TILT || tilt != DripleafTilt.UNSTABLE && previous != tilt) {
            level.playSound(block.getPosition(), tilt == DripleafTilt.NONE ? SoundTypes.TILT_UP_BIG_DRIPLEAF : SoundTypes.TILT_DOWN_BIG_DRIPLEAF, 1f, ThreadLocalRandom.current().nextFloat(0.8f, 1.2f));
        }
        // NONE schedules nothing, which ends the tick cycle.
        var delay = switch (tilt) {
            case NONE -> 0;
            case FULL_TILT -> 100;
            case UNSTABLE, PARTIAL_TILT -> 10;
        };
        if (delay > 0) {
            level.scheduleUpdate(block.getPosition(), delay);
        }
    }
}
