package org.dravavex.server.level.feature.tree;

import java.util.ArrayList;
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
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.TreeType;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;

/**
 * Plans the mangrove tree a propagule grows into: a column of roots from the propagule's cell up,
 * the trunk of logs on it, prop roots reaching down from the trunk's foot on some sides, and a
 * rounded canopy of leaves around the top of the trunk. One in seven trees is a tall mangrove.
 * The plan is only computed; whoever grows the tree writes it.
 */
@UtilityClass
public class MangroveTreeGenerator {

    private final float TALL_CHANCE = 1 / 7f;
    /**
     * How far a prop root reaches below the propagule's cell at most.
     */
    private final int ROOT_DEPTH = 2;

    /**
     * The writes that grow a mangrove at the block, or null when the trunk or its root column has
     * no room (a block that a log or root can't grow through, an unloaded cell, or the top of the
     * level).
     */
    public @Nullable Plan generate(Block origin, RandomGenerator random) {
        Level level = origin.getLevel();
        Vector3i base = origin.getPosition();
        boolean tall = random.nextFloat() < TALL_CHANCE;
        // Roots 1 to 2 high, trunk 2 to 3, or 5 to 7 for a tall tree; top is the highest log.
        // Example: base y 64, 2 roots and 3 logs fill 64 to 68.
        int rootHeight = 1 + random.nextInt(2);
        int trunkHeight = tall ? 5 + random.nextInt(3) : 2 + random.nextInt(2);
        int top = base.getY() + rootHeight + trunkHeight - 1;
        // The canopy reaches two blocks over the top log.
        if (top + 2 >= level.getMaxHeight()) {
            return null;
        }

        // Keyed by position so each cell gets one write; a later put replaces the state but keeps
        // the cell's first place in the order.
        Map<Vector3i, BlockChange> changes = new LinkedHashMap<>();
        for (int y = 0; y < rootHeight + trunkHeight; y++) {
            boolean root = y < rootHeight;
            Vector3i position = base.add(0, y, 0);
            // The bottom cell is the propagule's own, turned into a root without a tag check.
            Block block = y == 0 ? origin : level.getLoadedBlock(position);
            if (block == null || y > 0 && !canGrowThrough(block.getState(),
                    root ? BlockTags.MANGROVE_ROOTS_CAN_GROW_THROUGH : BlockTags.MANGROVE_LOGS_CAN_GROW_THROUGH)) {
                return null;
            }
            changes.put(position, new BlockChange(block, root ? rootState(block.getState()) : BlockTypes.MANGROVE_LOG.getDefaultState()));
        }

        // Prop roots hang from the sides of the trunk's foot down to the ground; at least one.
        List<Direction> sides = new ArrayList<>();
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (random.nextBoolean()) {
                sides.add(side);
            }
        }
        // Each side is taken on a coin flip; when none is, one random side is.
        if (sides.isEmpty()) {
            sides.add(Direction.Plane.HORIZONTAL.random(random));
        }
        for (Direction side : sides) {
            Vector3i column = side.relative(base);
            // From the top root layer down to two below the propagule, stopping at the first cell
            // roots can't enter. Example: 2 roots give y 1 down to -2, four cells.
            for (int y = rootHeight - 1; y >= -ROOT_DEPTH; y--) {
                Block block = level.getLoadedBlock(column.add(0, y, 0));
                if (block == null || !canGrowThrough(block.getState(), BlockTags.MANGROVE_ROOTS_CAN_GROW_THROUGH)) {
                    break;
                }
                changes.put(block.getPosition(), new BlockChange(block, rootState(block.getState())));
                // A root that reached into mud is grounded.
                if (block.getState().getType() == BlockTypes.MUD) {
                    break;
                }
            }
        }

        // Leaves: two wide layers around the top of the trunk, then a narrower one and a cap, the
        // corners left out at random.
        int[][] layers = {{-1, 2}, {0, 2}, {1, 1}, {2, 0}};
        for (int[] layer : layers) {
            int y = top + layer[0];
            int radius = layer[1];
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Corners of the radius-1 layer are always left out; radius-2 corners stay one
                    // time in three.
                    boolean corner = radius > 0 && Math.abs(x) == radius && Math.abs(z) == radius;
                    if (corner && (radius == 1 || random.nextInt(3) != 0)) {
                        continue;
                    }
                    Vector3i position = Vector3i.from(base.getX() + x, y, base.getZ() + z);
                    // Cells already planned as trunk or root keep that.
                    if (changes.containsKey(position)) {
                        continue;
                    }
                    // Unloaded or solid cells are skipped without failing the plan.
                    Block block = level.getLoadedBlock(position);
                    if (block != null && (block.getState() == BlockStates.AIR || block.getState().is(BlockTags.REPLACEABLE_BY_TREES))) {
                        changes.put(position, new BlockChange(block, BlockTypes.MANGROVE_LEAVES.getDefaultState()));
                    }
                }
            }
        }
        // List.copyOf makes the plan's list unmodifiable.
        return new Plan(List.copyOf(changes.values()), tall ? TreeType.TALL_MANGROVE : TreeType.MANGROVE);
    }

    private boolean canGrowThrough(BlockState state, BlockTagKey tag) {
        return state == BlockStates.AIR || state.is(tag) || state.is(BlockTags.REPLACEABLE_BY_TREES);
    }

    private BlockState rootState(BlockState replaced) {
        return (replaced.getType() == BlockTypes.MUD ? BlockTypes.MUDDY_MANGROVE_ROOTS : BlockTypes.MANGROVE_ROOTS).getDefaultState();
    }

    /**
     * The writes of a planned tree, in the order to apply them, and its kind.
     */
    public record Plan(List<BlockChange> blocks, TreeType type) {
    }
}
