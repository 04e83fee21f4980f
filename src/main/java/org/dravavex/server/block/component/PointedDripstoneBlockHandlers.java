/*
 * Random-tick behaviour for pointed dripstone: it moves fluid from a source above a stalactite to
 * the stalactite's tip, and it grows stalactites and stalagmites. Each tick passes one roll to
 * transferFluid and checks a second roll against GROWTH_CHANCE before growing. Both paths start
 * from the top block of a hanging column and use findTip to walk down to its tip. From there they
 * scan further down for a cauldron or a stalagmite, stopping at any block that blocksDripping
 * rejects. World writes go through BlockFormEvent or BlockSpreadEvent. They happen only when the
 * event is not cancelled and the target still holds the state read before the event.
 */
package org.dravavex.server.block.component;

import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidType;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.event.block.BlockFormEvent;
import org.dravavex.api.event.block.BlockSpreadEvent;
import org.dravavex.api.level.particle.ParticleEmission;
import org.dravavex.api.level.particle.ParticleTypes;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.data.DripstoneThickness;
import org.dravavex.server.block.util.BlockShapeTransitions;
import org.dravavex.server.level.CloudLevel;

@UtilityClass
public final class PointedDripstoneBlockHandlers {

    private final float WATER_TRANSFER_CHANCE = 0.17578125f;
    private final float LAVA_TRANSFER_CHANCE = 0.05859375f;
    private final float GROWTH_CHANCE = 0.011377778f;
    /**
     * Both scans that use this limit cover distances 1 to 10.
     */
    private final int DRIP_SEARCH_LIMIT = 11;
    /**
     * findTip with this limit examines the start block and at most six more.
     */
    private final int GROWTH_SEARCH_LIMIT = 7;
    /**
     * A full-height column through the horizontal centre of a block; any collision shape
     * overlapping it stops a drip.
     */
    private final BoundingBox DRIP_SPACE = new BoundingBox(0.375f, 0, 0.375f, 0.625f, 1, 0.625f);

    public final TickBlockHandler ON_RANDOM_TICK = (block, random) -> {
        RandomGenerator source = random == null ? ThreadLocalRandom.current() : random;
        transferFluid(block, source.nextFloat());
        if (source.nextFloat() < GROWTH_CHANCE) {
            grow(block, source);
        }
    };

    /**
     * Looks upward from a cauldron, within ten blocks, for the nearest hanging tip that holds no
     * liquid. An unloaded block, or anything blocksDripping rejects, ends the search with null.
     */
    public @Nullable Block findTipAbove(Block cauldron) {
        for (int distance = 1; distance < DRIP_SEARCH_LIMIT; distance++) {
            Block candidate = SpeleothemBlockHandlers.loadedVertical(cauldron, distance);
            if (candidate == null) {
                return null;
            }
            if (isFreeTip(candidate)) {
                return candidate;
            }
            if (blocksDripping(candidate)) {
                return null;
            }
        }
        return null;
    }

    public @Nullable LiquidType fillingFluid(Block tip) {
        FluidSource source = fluidSource(tip);
        return source == null ? null : source.fluid();
    }

    public void transferFluid(Block start, float roll) {
        // Water's chance is the larger of the two, so a roll at or above it fails for either fluid
        // and the column is never searched. For example, a roll of 0.1 passes this test, then
        // passes for water but fails for lava.
        if (roll >= WATER_TRANSFER_CHANCE || isInvalidStalactiteStart(start)) {
            return;
        }

        FluidSource source = fluidSource(start);
        if (source == null || roll >= (source.fluid() == LiquidTypes.WATER ? WATER_TRANSFER_CHANCE : LAVA_TRANSFER_CHANCE)) {
            return;
        }

        Block tip = findTip(start, DRIP_SEARCH_LIMIT);
        if (tip == null) {
            return;
        }

        // Mud above the root turns into clay instead of filling a cauldron. The drip particle
        // shows only when the clay is written, and on a CloudLevel entities are pushed up
        // according to the old and new states.
        if (source.block().getState().getType() == BlockTypes.MUD) {
            Block mud = source.block();
            BlockFormEvent event = new BlockFormEvent(mud, BlockTypes.CLAY.getDefaultState());
            mud.getLevel().getServer().getEventManager().fire(event);
            if (!event.isCancelled() && mud.getLevel().getBlockState(mud.getPosition()) == mud.getState()
                    && mud.getLevel().setBlockState(mud.getPosition(), event.getNewState())) {
                if (mud.getLevel() instanceof CloudLevel level) {
                    BlockShapeTransitions.pushEntitiesUp(level, mud.getPosition(), mud.getState(), event.getNewState());
                }
                drip(tip, source.fluid());
            }
            return;
        }

        for (int distance = 1; distance < DRIP_SEARCH_LIMIT; distance++) {
            Block below = SpeleothemBlockHandlers.loadedVertical(tip, -distance);
            if (below == null) {
                return;
            }

            if (CauldronBlockHandlers.canReceiveDrip(below, source.fluid())) {
                // The update is delayed by 50 plus the distance, for example 53 for a cauldron
                // three blocks below the tip.
                below.getLevel().scheduleUpdate(below.getPosition(), 50 + distance);
                drip(tip, source.fluid());
                return;
            }

            if (blocksDripping(below)) {
                return;
            }
        }
    }

    public void grow(Block start, RandomGenerator random) {
        if (isInvalidStalactiteStart(start)) {
            return;
        }

        // Growth needs a dripstone block directly above the column's top and a water source above
        // that.
        Block root = SpeleothemBlockHandlers.loadedVertical(start, 1);
        Block water = SpeleothemBlockHandlers.loadedVertical(start, 2);
        if (root == null || water == null
                || root.getState().getType() != BlockTypes.DRIPSTONE_BLOCK
                || !water.getLiquid().isSource()
                || !water.getLiquid().getType().isSameFamily(LiquidTypes.WATER)) {
            return;
        }

        Block tip = findTip(start, GROWTH_SEARCH_LIMIT);
        if (tip == null || !isFreeTip(tip) || !canTipGrow(tip)) {
            return;
        }

        // Half of the growth attempts lengthen the stalactite. The rest look below it for a
        // stalagmite to raise or for a floor to start one on.
        if (random.nextBoolean()) {
            extend(tip);
            return;
        }

        for (int distance = 1; distance <= 10; distance++) {
            Block target = SpeleothemBlockHandlers.loadedVertical(tip, -distance);
            if (target == null || !target.getLiquid().isEmpty()) {
                return;
            }

            // An upright tip below is lengthened if its next block is free. An air block that can
            // hold upright dripstone and does not rest on water gets a new upright tip.
            if (isPointed(target.getState(), false) && isTip(target.getState(), false)) {
                if (canTipGrow(target)) {
                    extend(target);
                    return;
                }
            } else if (target.getState() == BlockStates.AIR
                    && SpeleothemBlockHandlers.canSurvive(target, BlockTypes.POINTED_DRIPSTONE, false)) {
                Block below = SpeleothemBlockHandlers.loadedVertical(target, -1);
                if (below != null && !below.getLiquid().getType().isSameFamily(LiquidTypes.WATER)) {
                    spread(tip, target, pointed(false, DripstoneThickness.TIP));
                    return;
                }
            }

            if (blocksDripping(target)) {
                return;
            }
        }
    }

    /**
     * Walks from start in the direction the column points (down for hanging, up for standing)
     * through pieces of the same orientation, and returns the first piece with TIP thickness. A
     * different block, an unloaded block or reaching the limit gives null.
     */
    private @Nullable Block findTip(Block start, int limit) {
        boolean hanging = SpeleothemBlockHandlers.hanging(start.getState());
        Block current = start;
        for (int step = 0; step < limit; step++) {
            if (current == null || !isPointed(current.getState(), hanging)) {
                return null;
            }
            if (isTip(current.getState(), false)) {
                return current;
            }
            current = SpeleothemBlockHandlers.loadedVertical(current, hanging ? -1 : 1);
        }
        return null;
    }

    /**
     * Climbs from a hanging piece past any further hanging pieces to the first block that is not
     * one, the root; if the root is a standing pointed dripstone, the result is null. The block
     * above the root decides the fluid: mud counts as water except in a CloudLevel whose dimension
     * is 1, and otherwise a water or lava source is needed.
     */
    private @Nullable FluidSource fluidSource(Block start) {
        if (!isPointed(start.getState(), true)) {
            return null;
        }

        for (int distance = 1; distance < DRIP_SEARCH_LIMIT; distance++) {
            Block root = SpeleothemBlockHandlers.loadedVertical(start, distance);
            if (root == null) {
                return null;
            }
            if (isPointed(root.getState(), true)) {
                continue;
            }
            if (root.getState().getType() == BlockTypes.POINTED_DRIPSTONE) {
                return null;
            }

            Block source = SpeleothemBlockHandlers.loadedVertical(root, 1);
            if (source == null) {
                return null;
            }
            if (source.getState().getType() == BlockTypes.MUD
                    && (!(source.getLevel() instanceof CloudLevel level) || level.getDimension() != 1)) {
                return new FluidSource(source, LiquidTypes.WATER);
            }

            LiquidState liquid = source.getLiquid();
            if (liquid.isSource() && liquid.getType().isSameFamily(LiquidTypes.WATER)) {
                return new FluidSource(source, LiquidTypes.WATER);
            }
            if (liquid.isSource() && liquid.getType().isSameFamily(LiquidTypes.LAVA)) {
                return new FluidSource(source, LiquidTypes.LAVA);
            }
            return null;
        }
        return null;
    }

    public boolean blocksDripping(Block block) {
        return !block.getLiquid().isEmpty()
                || block.getCollisionShape(CollisionContext.empty()).overlaps(DRIP_SPACE);
    }

    /**
     * A valid start is a hanging piece whose loaded upper neighbour is not pointed dripstone,
     * which makes it the top of its column.
     */
    private boolean isInvalidStalactiteStart(Block block) {
        Block above = SpeleothemBlockHandlers.loadedVertical(block, 1);
        return !isPointed(block.getState(), true)
                || above == null
                || above.getState().getType() == BlockTypes.POINTED_DRIPSTONE;
    }

    private boolean isFreeTip(Block block) {
        return isPointed(block.getState(), true) && isTip(block.getState(), false) && block.getLiquid().isEmpty();
    }

    /**
     * A tip can grow when the next block in its direction is loaded, holds no liquid, and is
     * either air or an opposite-facing tip it could merge with.
     */
    private boolean canTipGrow(Block tip) {
        boolean hanging = SpeleothemBlockHandlers.hanging(tip.getState());
        Block next = SpeleothemBlockHandlers.loadedVertical(tip, hanging ? -1 : 1);
        if (next == null || !next.getLiquid().isEmpty()) {
            return false;
        }
        BlockState state = next.getState();
        return state == BlockStates.AIR
                || isPointed(state, !hanging) && isTip(state, false);
    }

    private void extend(Block tip) {
        boolean hanging = SpeleothemBlockHandlers.hanging(tip.getState());
        Block next = SpeleothemBlockHandlers.loadedVertical(tip, hanging ? -1 : 1);
        if (next == null) {
            return;
        }

        // When two tips meet, the other tip becomes MERGE first. Only if that write succeeds, and
        // this tip (reread with refresh) is still a TIP or MERGE of its orientation, does this tip
        // become MERGE too. Against air, a new TIP of the same orientation is placed and only that
        // block is written.
        if (isPointed(next.getState(), !hanging) && isTip(next.getState(), false)) {
            if (spread(tip, next, pointed(!hanging, DripstoneThickness.MERGE))) {
                Block refreshed = tip.refresh();
                if (isPointed(refreshed.getState(), hanging) && isTip(refreshed.getState(), true)) {
                    spread(next, refreshed, pointed(hanging, DripstoneThickness.MERGE));
                }
            }
        } else if (next.getState() == BlockStates.AIR) {
            spread(tip, next, pointed(hanging, DripstoneThickness.TIP));
        }
    }

    private boolean spread(Block source, Block target, BlockState state) {
        BlockSpreadEvent event = new BlockSpreadEvent(target, source, state);
        target.getLevel().getServer().getEventManager().fire(event);
        // Returns true only when the event was not cancelled, the target still holds the state
        // read earlier, and setBlockState reports success. The state the listeners leave in the
        // event is the one written.
        return !event.isCancelled()
                && target.getLevel().getBlockState(target.getPosition()) == target.getState()
                && target.getLevel().setBlockState(target.getPosition(), event.getNewState());
    }

    private void drip(Block tip, LiquidType fluid) {
        // The particle starts at the horizontal centre of the tip's outline bounds, 0.0625 below
        // their bottom.
        BoundingBox bounds = tip.getOutlineShape().bounds();
        tip.getLevel().spawnParticle(new ParticleEmission(fluid == LiquidTypes.LAVA
                        ? ParticleTypes.STALACTITE_DRIP_LAVA
                        : ParticleTypes.STALACTITE_DRIP_WATER),
                tip.getPosition().toFloat().add((bounds.getMinX() + bounds.getMaxX()) * 0.5f,
                        bounds.getMinY() - 0.0625f, (bounds.getMinZ() + bounds.getMaxZ()) * 0.5f));
    }

    private boolean isPointed(BlockState state, boolean hanging) {
        return state.getType() == BlockTypes.POINTED_DRIPSTONE
                && SpeleothemBlockHandlers.hanging(state) == hanging;
    }

    private boolean isTip(BlockState state, boolean merged) {
        DripstoneThickness thickness = state.ensureTrait(BlockTraits.DRIPSTONE_THICKNESS);
        return thickness == DripstoneThickness.TIP || merged && thickness == DripstoneThickness.MERGE;
    }

    private BlockState pointed(boolean hanging, DripstoneThickness thickness) {
        return BlockTypes.POINTED_DRIPSTONE.getDefaultState()
                .withTrait(BlockTraits.IS_HANGING, hanging)
                .withTrait(BlockTraits.DRIPSTONE_THICKNESS, thickness);
    }

    private record FluidSource(Block block, LiquidType fluid) {
    }
}
