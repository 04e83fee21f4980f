/*
 * Provides the shared behaviour of pointed blocks that hang down or stand up, as block handler
 * lambdas plus static helpers. Each block carries a hanging flag and a thickness. Placement and
 * neighbour changes work out the thickness from the blocks directly above and below. Ticks break
 * unsupported standing blocks or make hanging columns fall. Random growth finds the lowest tip of
 * a hanging column, then either lengthens it or grows a standing tip up to ten blocks below,
 * merging tips that meet. Every block that growth places goes through spread, which fires a
 * BlockSpreadEvent first.
 */
package org.dravavex.server.block.component;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidStateAccess;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.EntityBlockHandler;
import org.dravavex.api.block.component.FallOnBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.event.block.BlockSpreadEvent;
import org.dravavex.api.event.entity.EntityChangeBlockEvent;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.player.GameMode;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.DripstoneThickness;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.BlockSupport;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.projectile.EntityThrownTrident;
import org.dravavex.server.level.CloudLevel;

public final class SpeleothemBlockHandlers {

    /**
     * Per-call chance that a growth tick goes ahead; nextFloat must come out below this value.
     */
    private static final float GROWTH_CHANCE = 0.011377778f;

    /**
     * With no player, placing against a downward face means hanging; with a player, a negative
     * pitch (looking up) means hanging. If that side has no support the opposite side is tried,
     * and null is returned when neither survives. Non-sneaking players and placement with no
     * player ask thickness to merge with an opposite tip.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, click) -> {
        boolean hanging = player == null ? face == Direction.DOWN : player.getPitch() < 0;
        if (!canSurvive(block, state.getType(), hanging)) {
            hanging = !hanging;
            if (!canSurvive(block, state.getType(), hanging)) {
                return null;
            }
        }
        return state.withTrait(BlockTraits.IS_HANGING, hanging)
                .withTrait(BlockTraits.DRIPSTONE_THICKNESS, thickness(block, state.getType(), hanging, player == null || !player.isSneaking()));
    };

    /**
     * Type and orientation come from the block's current state, so this checks the block as it now
     * stands in the level.
     */
    public static final SurviveBlockHandler CAN_SURVIVE = block -> canSurvive(block, block.getState().getType(), hanging(block.getState()));

    public static final ComplexBlockHandler START_FALLING = SpeleothemBlockHandlers::fall;

    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        boolean hanging = hanging(block.getState());
        // Only changes in the same column matter. A hanging block that already has an update
        // scheduled is left alone, so the pending update is not scheduled again.
        if (neighbor.getX() != block.getX() || neighbor.getZ() != block.getZ() || hanging && block.getLevel().isUpdateScheduled(block.getPosition())) {
            return;
        }
        // The support is above a hanging block and below a standing one; when it fails, an update
        // is scheduled with a delay of 2 for hanging and 1 for standing.
        if (neighbor.getY() == block.getY() + (hanging ? 1 : -1) && !CAN_SURVIVE.execute(block)) {
            block.getLevel().scheduleUpdate(block.getPosition(), hanging ? 2 : 1);
            return;
        }

        BlockState state = block.getState();
        // Merging is requested while the block is already MERGE, so a merged pair stays merged as
        // long as its partner is still there.
        BlockState updated = state.withTrait(BlockTraits.DRIPSTONE_THICKNESS, thickness(block, state.getType(), hanging,
                state.ensureTrait(BlockTraits.DRIPSTONE_THICKNESS) == DripstoneThickness.MERGE));
        // Writes only when the thickness actually changed.
        if (updated != state) {
            block.set(updated, false, true);
        }
    };

    public static final TickBlockHandler ON_TICK = (block, random) -> {
        // A standing block without support breaks in place. Otherwise START_FALLING runs, but fall
        // only acts on hanging blocks, so a supported standing block is left unchanged.
        if (!hanging(block.getState()) && !CAN_SURVIVE.execute(block)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
            return;
        }

        block.requireComponent(BlockComponents.START_FALLING).execute(block);
    };

    public static final FallOnBlockHandler ON_FALL_ON = (block, entity, distance) -> {
        // Only a standing, unmerged TIP deals stalagmite damage; hanging blocks and other
        // thicknesses give plain fall damage.
        if (hanging(block.getState()) || !isTip(block.getState(), false)) {
            ((CloudEntity) entity).applyFallDamage(distance);
            return;
        }

        ((CloudEntity) entity).applyFallDamage(distance + 2.5f, 2f,
                DamageSource.builder(DamageTypes.STALAGMITE).block(block).build());
    };

    public static final EntityBlockHandler ON_PROJECTILE_HIT = (block, entity) -> {
        // Goes on only for a trident with squared motion above 0.36, that is a speed above 0.6,
        // and when the projectiles-can-break-blocks rule is on.
        if (!(entity instanceof EntityThrownTrident trident) || trident.getMotion().lengthSquared() <= 0.36f ||
                !block.getLevel().getGameRules().get(GameRules.PROJECTILES_CAN_BREAK_BLOCKS)) {
            return;
        }

        Entity owner = trident.getOwner();
        if (owner instanceof Player player) {
            // Adventure players need this block type in the trident's CAN_DESTROY list; spectators
            // never break it.
            if (player.getGameMode() == GameMode.ADVENTURE &&
                    !trident.getTrident().getOrDefault(ItemDataComponents.CAN_DESTROY, List.of()).contains(block.getState().getType()) ||
                    player.isSpectator()) {
                return;
            }

            // Non-operators cannot break blocks inside the spawn radius of a CloudLevel.
            if (!player.isOp() && block.getLevel() instanceof CloudLevel level && level.isInSpawnRadius(block.getPosition())) {
                return;
            }
        } else if (trident.getOwner() != null && !block.getLevel().getGameRules().get(GameRules.MOB_GRIEFING)) {
            return;
        }

        // The event is offered the block's liquid as its replacement, while the removal itself
        // goes through breakBlock.
        BlockState replacement = LiquidStateAccess.blockState(block.getLiquid());
        EntityChangeBlockEvent event = new EntityChangeBlockEvent(entity, block, replacement);
        block.getLevel().getServer().getEventManager().fire(event);
        // The break is skipped if a listener cancelled the event or the block changed while it
        // fired.
        if (!event.isCancelled() && block.getLevel().getBlockState(block.getPosition()) == block.getState()) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
        }
    };


    private SpeleothemBlockHandlers() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static TickBlockHandler naturalGrowth(BlockType supportType, int maxLength) {
        // Returns a tick handler; a null random falls back to ThreadLocalRandom.
        return (block, random) -> {
            RandomGenerator source = random == null ? ThreadLocalRandom.current() : random;
            if (source.nextFloat() >= GROWTH_CHANCE || !isWithDirection(block.getState(), true)) {
                return;
            }

            Block support = loadedVertical(block, 1);
            // The block above must be loaded, be exactly supportType and differ from the block's
            // own type, so only the top of a column grows it.
            if (support == null || support.getState().getType() == block.getState().getType() || support.getState().getType() != supportType) {
                return;
            }
            Block tip = growingTip(block, maxLength);
            if (tip == null) {
                return;
            }
            // Even odds between growing a standing tip below and lengthening the hanging tip.
            if (source.nextInt(2) == 0) {
                growStalagmiteBelow(tip, block.getState().getType());
            } else {
                extend(tip, block.getState().getType(), true, true);
            }
        };
    }

    /**
     * Lengthens the tip under start by one block, never merging; it does nothing when growingTip
     * finds no tip that can grow.
     */
    public static void growDownward(Block start, int maxLength) {
        Block tip = growingTip(start, maxLength);
        if (tip != null) {
            extend(tip, start.getState().getType(), true, false);
        }
    }

    /**
     * For example, a hanging block survives when the block above is the same type and also
     * hanging, or when the block above has a sturdy downward face.
     */
    public static boolean canSurvive(Block block, BlockType ownType, boolean hanging) {
        Block support = loadedVertical(block, hanging ? 1 : -1);
        return support != null && (
                support.getState().getType() == ownType && isWithDirection(support.getState(), hanging) ||
                        BlockSupport.isFaceSturdy(block.getLevel(), support.getPosition(), hanging ? Direction.DOWN : Direction.UP));
    }

    public static boolean hanging(BlockState state) {
        return state.ensureTrait(BlockTraits.IS_HANGING);
    }

    public static boolean isWithDirection(BlockState state, boolean hanging) {
        return state.is(BlockTags.SPELEOTHEMS) && hanging(state) == hanging;
    }

    /**
     * With merged true, MERGE counts as a tip as well as TIP.
     */
    public static boolean isTip(BlockState state, boolean merged) {
        if (!state.is(BlockTags.SPELEOTHEMS)) {
            return false;
        }
        DripstoneThickness thickness = state.ensureTrait(BlockTraits.DRIPSTONE_THICKNESS);
        return thickness == DripstoneThickness.TIP || merged && thickness == DripstoneThickness.MERGE;
    }

    /**
     * Returns null outside the range from min height up to, but not including, max height; inside
     * it, returns whatever getLoadedBlock gives.
     */
    public static @Nullable Block loadedVertical(Block block, int offsetY) {
        Vector3i position = block.getPosition().add(0, offsetY, 0);
        return position.getY() < block.getLevel().getMinHeight() || position.getY() >= block.getLevel().getMaxHeight() ?
                null : block.getLevel().getLoadedBlock(position);
    }

    /**
     * Front is the block the point faces. For a hanging column of four under stone with air
     * beneath: the bottom gets TIP, since air is not a speleothem; the next gets FRUSTUM, since
     * its front is a tip; the third gets MIDDLE, since a hanging block is behind it; the top gets
     * BASE, since stone is behind it.
     */
    private static DripstoneThickness thickness(Block block, BlockType ownType, boolean hanging, boolean merge) {
        Block front = loadedVertical(block, hanging ? -1 : 1);
        if (front == null) {
            return DripstoneThickness.TIP;
        }
        BlockState frontState = front.getState();
        // A same-type tip facing the other way in front gives MERGE if merging was asked for or
        // the front is already MERGE, otherwise TIP.
        if (frontState.getType() == ownType && isWithDirection(frontState, !hanging)) {
            return !merge && frontState.ensureTrait(BlockTraits.DRIPSTONE_THICKNESS) != DripstoneThickness.MERGE ?
                    DripstoneThickness.TIP : DripstoneThickness.MERGE;
        }
        // Only the tag and direction are checked here, so a different speleothem type in front
        // still leads on to FRUSTUM, MIDDLE or BASE.
        if (!isWithDirection(frontState, hanging)) {
            return DripstoneThickness.TIP;
        }
        if (isTip(frontState, true)) {
            return DripstoneThickness.FRUSTUM;
        }
        Block behind = loadedVertical(block, hanging ? 1 : -1);
        return behind != null && isWithDirection(behind.getState(), hanging) ? DripstoneThickness.MIDDLE : DripstoneThickness.BASE;
    }

    /**
     * Walks down from start over at most maxLength blocks, start included; with maxLength 3 it
     * checks start and the two blocks below. The first unmerged tip is returned only if it hangs,
     * holds no liquid and canTipGrow allows it. A foreign block, an unloaded block or running out
     * of steps gives null.
     */
    private static @Nullable Block growingTip(Block start, int maxLength) {
        if (!isWithDirection(start.getState(), true)) {
            return null;
        }
        Block tip = start;
        for (int step = 0; step < maxLength; step++) {
            if (tip == null) {
                return null;
            }
            if (isTip(tip.getState(), false)) {
                return isWithDirection(tip.getState(), true) && tip.getLiquid().isEmpty() &&
                        canTipGrow(tip, start.getState().getType()) ? tip : null;
            }
            if (tip.getState().getType() != start.getState().getType() || !isWithDirection(tip.getState(), true)) {
                return null;
            }
            tip = loadedVertical(tip, -1);
        }
        return null;
    }

    /**
     * The cell the tip points at must be loaded and free of liquid, and be either air or an
     * unmerged tip of the same type facing back, which growth then merges with.
     */
    private static boolean canTipGrow(Block tip, BlockType ownType) {
        boolean hanging = hanging(tip.getState());
        Block next = loadedVertical(tip, hanging ? -1 : 1);
        return next != null && next.getLiquid().isEmpty() &&
                (next.getState() == BlockStates.AIR || isOwnTip(next.getState(), ownType, !hanging));
    }

    private static boolean isOwnTip(BlockState state, BlockType ownType, boolean hanging) {
        return state.getType() == ownType && isWithDirection(state, hanging) && isTip(state, false);
    }

    private static void growStalagmiteBelow(Block tip, BlockType ownType) {
        // Searches up to 10 blocks under the hanging tip for a standing tip to lengthen, or for a
        // floor on which to start a new stalagmite. Liquid, an unloaded block or one that blocks
        // dripping stops the search.
        for (int distance = 1; distance <= 10; distance++) {
            Block target = loadedVertical(tip, -distance);
            if (target == null || !target.getLiquid().isEmpty()) {
                return;
            }
            // A standing tip of the same type that can grow is lengthened upward, merging if it
            // meets the hanging tip.
            if (isOwnTip(target.getState(), ownType, false) && canTipGrow(target, ownType)) {
                extend(target, ownType, false, true);
                return;
            }
            if (canSurvive(target, ownType, false)) {
                Block below = loadedVertical(target, -1);
                // Blocks holding water are skipped so a new stalagmite does not start on top of
                // water.
                if (below == null || below.getLiquid().getType().isSameFamily(LiquidTypes.WATER)) {
                    continue;
                }
                // Extending upward from the floor places a TIP back at target, but only if target
                // is air or water.
                extend(below, ownType, false, true);
                return;
            }
            if (PointedDripstoneBlockHandlers.blocksDripping(target)) {
                return;
            }
        }
    }

    /**
     * Target is one step in the growth direction, below for hanging and above for standing.
     */
    private static void extend(Block from, BlockType ownType, boolean hanging, boolean mergeTips) {
        Block target = loadedVertical(from, hanging ? -1 : 1);
        if (target == null) {
            return;
        }

        // When it meets an opposite tip of the same type, target first becomes MERGE in its own
        // orientation.
        if (mergeTips && isOwnTip(target.getState(), ownType, !hanging)) {
            if (spread(from, target, growthState(ownType, !hanging, DripstoneThickness.MERGE))) {
                // from is re-read because spread changed the level; the second merge runs only if
                // it is still a same-type tip facing the same way.
                Block refreshed = from.refresh();
                if (refreshed.getState().getType() == ownType && isWithDirection(refreshed.getState(), hanging) &&
                        isTip(refreshed.getState(), true)) {
                    spread(target.refresh(), refreshed, growthState(ownType, hanging, DripstoneThickness.MERGE));
                }
            }
        } else if (target.getState() == BlockStates.AIR || target.getState().getType() == BlockTypes.WATER) {
            spread(from, target, growthState(ownType, hanging, DripstoneThickness.TIP));
        }
    }

    private static BlockState growthState(BlockType type, boolean hanging, DripstoneThickness thickness) {
        BlockState state = type.getDefaultState().withTrait(BlockTraits.IS_HANGING, hanging)
                .withTrait(BlockTraits.DRIPSTONE_THICKNESS, thickness);
        // Icicles also get IS_ATTACHED set to false.
        return type == BlockTypes.ICICLE ? state.withTrait(BlockTraits.IS_ATTACHED, false) : state;
    }

    private static boolean spread(Block source, Block target, BlockState state) {
        BlockSpreadEvent event = new BlockSpreadEvent(target, source, state);
        target.getLevel().getServer().getEventManager().fire(event);
        // Succeeds only if the event was not cancelled, the target still matches its snapshot, and
        // setBlockState reports success; the state set is the event's new state, which listeners
        // may replace.
        return !event.isCancelled() &&
                target.getLevel().getBlockState(target.getPosition()) == target.getState() &&
                target.getLevel().setBlockState(target.getPosition(), event.getNewState());
    }

    /**
     * Drops each hanging block from start downward and stops after the first tip, TIP or MERGE, or
     * at a block that is not hanging.
     */
    private static void fall(Block start) {
        int length = 0;
        // The next block is read at start minus length, so length doubles as the offset of the
        // current block.
        for (Block current = start; current != null && isWithDirection(current.getState(), true); current = loadedVertical(start, -length)) {
            boolean tip = isTip(current.getState(), true);
            // Only the tip carries damage, max(1 + length, 6): a tip at length 0 gives 6, and one
            // at length 9 gives 10.
            float damage = tip ? Math.max(1 + length, 6) : 0;
            if (current.getState().getType() == BlockTypes.POINTED_DRIPSTONE) {
                FallingBlockHandlers.startFalling(SoundTypes.LAND_POINTED_DRIPSTONE, SoundTypes.LAND_POINTED_DRIPSTONE, damage, 40).execute(current);
            } else if (current.getState().getType() == BlockTypes.SULFUR_SPIKE) {
                FallingBlockHandlers.startFalling(SoundTypes.BLOCK_SULFUR_SPIKE_LAND, SoundTypes.BLOCK_SULFUR_SPIKE_LAND, damage, 40).execute(current);
            } else {
                FallingBlockHandlers.startFalling(null, null, damage, 40).execute(current);
            }
            if (tip) {
                return;
            }
            length++;
        }
    }
}
