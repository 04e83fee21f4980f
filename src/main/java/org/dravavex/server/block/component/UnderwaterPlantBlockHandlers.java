/*
 * Implements seagrass behaviour as handler constants: a survival check, bone-meal growth into a
 * two-block pair, neighbour-change cleanup, paired removal on destroy, shears-only loot, and an
 * underwater spread that places seagrass, tagged plants or wall corals around an origin. The
 * fertilizing paths return FertilizationResult lists of BlockChange instead of writing blocks,
 * while ON_NEIGHBOUR_CHANGED writes to the level itself. Every placement path requires a
 * water-family source liquid at the target (lacksSourceWater). Placement also requires a sturdy
 * supporting face (canGrowOn).
 */
package org.dravavex.server.block.component;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTagKey;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.BlockDestroyHandler;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.SeaGrassType;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.BlockDestruction;
import org.dravavex.server.block.util.BlockSupport;

/**
 * Lombok makes every field and method here static and the class non-instantiable.
 */
@UtilityClass
public class UnderwaterPlantBlockHandlers {

    /**
     * A DOUBLE_TOP half is judged only by its partner below, not by ground support, so it survives
     * exactly while a DOUBLE_BOTTOM seagrass sits under it; DEFAULT and DOUBLE_BOTTOM need a
     * supported face through canGrowOn.
     */
    public final SurviveBlockHandler CAN_SURVIVE = block -> {
        if (lacksSourceWater(block)) {
            return false;
        }
        SeaGrassType type = block.getState().ensureTrait(BlockTraits.SEA_GRASS_TYPE);
        if (type == SeaGrassType.DOUBLE_TOP) {
            BlockState below = block.getRelativeState(0, -1, 0);
            return below.getType() == BlockTypes.SEAGRASS && below.ensureTrait(BlockTraits.SEA_GRASS_TYPE) == SeaGrassType.DOUBLE_BOTTOM;
        }
        return canGrowOn(block.getLevel(), block.getPosition(), block.getState());
    };

    /**
     * Only single (DEFAULT) seagrass in source water grows, and the block above must be loaded and
     * itself source water.
     */
    public final FertilizeBlockHandler FERTILIZE = (block, player, random) -> {
        if (lacksSourceWater(block) || block.getState().ensureTrait(BlockTraits.SEA_GRASS_TYPE) != SeaGrassType.DEFAULT) {
            return FertilizationResult.none();
        }
        Block above = block.getLevel().getLoadedBlock(block.getPosition().add(0, 1, 0));
        if (above == null || cannotGrowIn(above)) {
            return FertilizationResult.none();
        }
        // Both new states are derived from this seagrass state, so the upper block takes the
        // seagrass's other traits rather than its own.
        return new FertilizationResult(List.of(
                new BlockChange(block, block.getState().withTrait(BlockTraits.SEA_GRASS_TYPE, SeaGrassType.DOUBLE_BOTTOM)),
                new BlockChange(above, block.getState().withTrait(BlockTraits.SEA_GRASS_TYPE, SeaGrassType.DOUBLE_TOP))
        ), List.of());
    };

    /**
     * Order matters: an orphaned top half is cleared straight to air and returns, while bottom and
     * single plants go through breakBlock.
     */
    public final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        SeaGrassType type = block.getState().ensureTrait(BlockTraits.SEA_GRASS_TYPE);
        if (type == SeaGrassType.DOUBLE_TOP && !CAN_SURVIVE.execute(block)) {
            block.set(BlockStates.AIR);
            return;
        }
        // Example: a DOUBLE_BOTTOM whose upper block is now plain water or a DEFAULT seagrass
        // counts as missing its top and is broken even if its ground is intact.
        boolean missingTop = type == SeaGrassType.DOUBLE_BOTTOM && !isHalf(block.getRelativeState(0, 1, 0), SeaGrassType.DOUBLE_TOP);
        if (missingTop || !CAN_SURVIVE.execute(block)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
        }
    };

    /**
     * DEFAULT plants remove only themselves; a half passes its partner only if that block is still
     * the matching opposite half, so an unrelated neighbour is never removed with it.
     */
    public final BlockDestroyHandler ON_DESTROY = (block, cause) -> {
        SeaGrassType type = block.getState().ensureTrait(BlockTraits.SEA_GRASS_TYPE);
        if (type == SeaGrassType.DEFAULT) {
            BlockDestruction.removePair(block, null);
            return;
        }
        Block partner = block.getRelative(0, type == SeaGrassType.DOUBLE_TOP ? -1 : 1, 0);
        SeaGrassType otherHalf = type == SeaGrassType.DOUBLE_TOP ? SeaGrassType.DOUBLE_BOTTOM : SeaGrassType.DOUBLE_TOP;
        BlockDestruction.removePair(block, isHalf(partner.getState(), otherHalf) ? partner : null);
    };

    public final BlockLootHandler GET_LOOT = (block, context) -> {
        if (context.tool().getType() != ItemTypes.SHEARS) {
            return List.of();
        }
        // Tall halves report 2 items, single plants 1.
        int count = block.getState().ensureTrait(BlockTraits.SEA_GRASS_TYPE) == SeaGrassType.DEFAULT ? 1 : 2;
        return List.of(ItemStack.from(ItemTypes.SEAGRASS, count));
    };

    /**
     * Makes 128 placement attempts; walk length is attempt/16, so attempts 0–15 stay on the origin
     * and 112–127 walk 7 steps. Changes are keyed by position in a LinkedHashMap so later attempts
     * see earlier pending states and the result keeps first-insertion order.
     */
    public FertilizationResult spread(Block origin, Direction face, RandomGenerator random) {
        if (cannotGrowIn(origin)) {
            return FertilizationResult.none();
        }
        Level level = origin.getLevel();
        // Sorting candidates by id makes random index picks independent of the tag's iteration
        // order.
        List<BlockType> plants = growthCandidates(level, BlockTags.UNDERWATER_BONEMEALS);
        List<BlockType> wallCorals = growthCandidates(level, BlockTags.WALL_CORALS);
        Map<Vector3i, BlockChange> changes = new LinkedHashMap<>();

        for (int attempt = 0; attempt < 128; attempt++) {
            Block target = findTarget(origin, attempt / 16, random);
            if (target == null || lacksSourceWater(target)) {
                continue;
            }
            Vector3i position = target.getPosition();
            BlockChange previous = changes.get(position);
            // Reads the pending state when an earlier attempt already claimed this position, so an
            // unapplied change is not placed twice.
            BlockState current = previous == null ? target.getState() : previous.newState();
            // Existing seagrass is never replaced; a single plant gets a 1-in-10 chance per hit to
            // become a tall pair.
            if (current.getType() == BlockTypes.SEAGRASS) {
                if (current.ensureTrait(BlockTraits.SEA_GRASS_TYPE) == SeaGrassType.DEFAULT && random.nextInt(10) == 0) {
                    growTall(target, current, changes);
                }
                continue;
            }
            if (!current.getType().isLiquid()) {
                continue;
            }
            BlockState grown = BlockTypes.SEAGRASS.getDefaultState();
            // Wall corals are only tried on attempt 0, which targets the origin itself, and face
            // the clicked horizontal side; otherwise there is a 1-in-4 chance of a random tagged
            // plant, else plain seagrass.
            if (attempt == 0 && face.getAxis().isHorizontal() && !wallCorals.isEmpty()) {
                grown = wallCorals.get(random.nextInt(wallCorals.size())).getDefaultState()
                        .withTrait(BlockTraits.CORAL_DIRECTION, face);
            } else if (random.nextInt(4) == 0 && !plants.isEmpty()) {
                grown = plants.get(random.nextInt(plants.size())).getDefaultState();
            }
            if (grown.getTraits().containsKey(BlockTraits.CORAL_DIRECTION)) {
                // Up to four random horizontal re-rolls look for a supported direction; repeats
                // are possible, so not every side is necessarily tried.
                for (int rotation = 0; rotation < 4 && !canGrowOn(level, position, grown); rotation++) {
                    grown = grown.withTrait(BlockTraits.CORAL_DIRECTION, Direction.Plane.HORIZONTAL.random(random));
                }
            }
            if (canGrowOn(level, position, grown)) {
                changes.put(position, new BlockChange(target, grown));
            }
        }
        return new FertilizationResult(new ArrayList<>(changes.values()), List.of());
    }

    private List<BlockType> growthCandidates(Level level, BlockTagKey tag) {
        return level.getServer().getBlockRegistry().getTag(tag).getValues().stream()
                .sorted(Comparator.comparing(type -> type.getId().toString()))
                .toList();
    }

    // Random walk of the given number of steps from the origin; stops at unloaded or full blocks.
    private @Nullable Block findTarget(Block origin, int steps, RandomGenerator random) {
        Block target = origin;
        for (int step = 0; step < steps; step++) {
            // Each step moves from the previous target. Vertical movement is product/2 truncated:
            // (-1)*2 gives -1, (±1)*1 gives 0, 1*2 gives 1, so a step changes height with chance
            // 2/9.
            Vector3i position = target.getPosition().add(random.nextInt(3) - 1,
                    (random.nextInt(3) - 1) * random.nextInt(3) / 2,
                    random.nextInt(3) - 1);
            target = origin.getLevel().getLoadedBlock(position);
            if (target == null || BlockSupport.isCollisionShapeFullBlock(target.getState())) {
                return null;
            }
        }
        return target;
    }

    /**
     * Skips when the block above is unloaded, not source water, or already claimed by a pending
     * change; otherwise overwrites any pending change at the target with the pair.
     */
    private void growTall(Block target, BlockState state, Map<Vector3i, BlockChange> changes) {
        Block above = target.getLevel().getLoadedBlock(target.getPosition().add(0, 1, 0));
        if (above == null || cannotGrowIn(above) || changes.containsKey(above.getPosition())) {
            return;
        }
        changes.put(target.getPosition(), new BlockChange(target, state.withTrait(BlockTraits.SEA_GRASS_TYPE, SeaGrassType.DOUBLE_BOTTOM)));
        changes.put(above.getPosition(), new BlockChange(above, state.withTrait(BlockTraits.SEA_GRASS_TYPE, SeaGrassType.DOUBLE_TOP)));
    }

    private boolean canGrowOn(Level level, Vector3i position, BlockState state) {
        // States without CORAL_DIRECTION count as facing UP, so support is the block below.
        // Example: a coral facing NORTH needs the neighbour on its SOUTH side to have a sturdy
        // NORTH face.
        Direction facing = state.getTraits().containsKey(BlockTraits.CORAL_DIRECTION)
                ? state.ensureTrait(BlockTraits.CORAL_DIRECTION)
                : Direction.UP;
        Vector3i support = facing.getOpposite().relative(position);
        return (state.getType() != BlockTypes.SEAGRASS || !level.getBlockState(support).is(BlockTags.CANNOT_SUPPORT_SEAGRASS))
                && BlockSupport.isFaceSturdy(level, support, facing);
    }

    /**
     * True for any non-liquid block type and for liquids that are not source water.
     */
    private boolean cannotGrowIn(Block block) {
        return !block.getState().getType().isLiquid() || lacksSourceWater(block);
    }

    private boolean isHalf(BlockState state, SeaGrassType half) {
        return state.getType() == BlockTypes.SEAGRASS && state.ensureTrait(BlockTraits.SEA_GRASS_TYPE) == half;
    }

    /**
     * Water-family liquids pass the first test, but flowing water still fails the source test.
     */
    private boolean lacksSourceWater(Block block) {
        LiquidState liquid = block.getLiquid();
        return !liquid.getType().isSameFamily(LiquidTypes.WATER) || !liquid.isSource();
    }
}
