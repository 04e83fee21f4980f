/*
 * Runs frosted ice over time: once added it schedules an update 60 to 120 inclusive later, and
 * each tick may age it through AGE 0 to MAX_AGE, then turn it into water or air. When a tick fully
 * melts one block, the same step is applied to each neighbouring frosted ice. Removing a block
 * melts any adjacent frosted ice with fewer than two frosted ice neighbours. Melting goes through
 * IceBlockHandlers.melt, which can fire ON_REMOVE again, so removed uses a per-thread queue to
 * handle that cascade iteratively.
 */
package org.dravavex.server.block.component;

import java.util.ArrayDeque;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Direction;
import org.dravavex.server.level.CloudLevel;

@UtilityClass
public class FrostedIceBlockHandlers {
    /**
     * Highest AGE value; a tick at this age melts the block instead of ageing it further.
     */
    private static final int MAX_AGE = 3;
    /**
     * Pending removals for this thread; a non-empty queue also marks that an outer removed call is
     * already draining it.
     */
    private static final ThreadLocal<ArrayDeque<Removal>> REMOVALS =
            ThreadLocal.withInitial(ArrayDeque::new);

    public static final ComplexBlockHandler ON_ADDED = block -> block.getLevel()
            .scheduleUpdate(block.getPosition(), ThreadLocalRandom.current().nextInt(60, 121));
    /**
     * Water evaporates only in dimension 1.
     */
    public static final ComplexBlockHandler ON_REMOVE =
            block -> removed(block, ((CloudLevel) block.getLevel()).getDimension() == 1);
    public static final TickBlockHandler ON_TICK = (block, random) -> {
        CloudLevel level = (CloudLevel) block.getLevel();
        // Dimension 2 reads block light alone; every other dimension uses full light.
        int brightness = level.getDimension() == 2
                ? level.getBlockLightAt(block.getX(), block.getY(), block.getZ())
                : level.getFullLight(block.getPosition());
        // A null random falls back to ThreadLocalRandom.
        tick(block, random == null ? ThreadLocalRandom.current() : random, brightness,
                level.getDimension() == 1);
    };
    /**
     * Picking frosted ice yields an empty stack.
     */
    public static final PickBlockHandler GET_PICK_BLOCK = block -> ItemStack.EMPTY;

    public static void removed(Block block, boolean waterEvaporates) {
        ArrayDeque<Removal> removals = REMOVALS.get();
        removals.addLast(new Removal(block, waterEvaporates));
        // Nested calls caused by melting neighbours are only queued; the outermost call drains the queue.
        if (removals.size() > 1) {
            return;
        }
        try {
            while (!removals.isEmpty()) {
                // The entry is only peeked and stays at the head until its neighbours are done, so
                // nested calls see a size above 1 and only enqueue.
                Removal removal = removals.getFirst();
                for (Direction direction : Direction.values()) {
                    Block neighbor = removal.block().getLevel()
                            .getLoadedBlock(direction.relative(removal.block().getPosition()));
                    if (neighbor != null && neighbor.getState().getType() == BlockTypes.FROSTED_ICE
                            && hasFewerNeighbors(neighbor, 2)) {
                        // This melt can trigger ON_REMOVE for the neighbour, appending it to this
                        // queue rather than recursing.
                        IceBlockHandlers.melt(neighbor, removal.waterEvaporates());
                    }
                }
                removals.removeFirst();
            }
        } finally {
            // Clearing even after an exception keeps leftover entries from making later calls on
            // this thread return early without work.
            removals.clear();
            REMOVALS.remove();
        }
    }

    public static void tick(Block block, RandomGenerator random, int brightness, boolean waterEvaporates) {
        // A tick proceeds on a 1-in-3 roll or when fewer than 4 frosted neighbours exist, and only
        // if brightness exceeds 11 minus age minus light dampening; e.g. age 2, dampening 0 needs
        // brightness 10 or more. slightlyMelt is the last operand, so it ages the block only when
        // both checks pass.
        if ((random.nextInt(3) == 0 || hasFewerNeighbors(block, 4))
                && brightness > 11 - block.getState().ensureTrait(BlockTraits.AGE)
                        - block.getState().getLightDampening()
                && slightlyMelt(block, waterEvaporates)) {
            for (Direction direction : Direction.values()) {
                Block neighbor = block.getLevel().getLoadedBlock(direction.relative(block.getPosition()));
                if (neighbor != null && neighbor.getState().getType() == BlockTypes.FROSTED_ICE
                        && !slightlyMelt(neighbor, waterEvaporates)
                        && neighbor.getLevel().getBlockState(neighbor.getPosition()).getType()
                                == BlockTypes.FROSTED_ICE) {
                    // Reached only for neighbours that were aged but not melted and are still
                    // frosted ice, so they keep ticking.
                    neighbor.getLevel().scheduleUpdate(neighbor.getPosition(), random.nextInt(20, 41));
                }
            }
        } else if (block.getLevel().getBlockState(block.getPosition()).getType() == BlockTypes.FROSTED_ICE) {
            // Covers failed checks and mere ageing; a block that is no longer frosted ice is not
            // rescheduled.
            block.getLevel().scheduleUpdate(block.getPosition(), random.nextInt(20, 41));
        }
    }

    /**
     * Below MAX_AGE, fades to age + 1 and reports false, e.g. 2 becomes 3. At MAX_AGE, reports
     * true only if the melt succeeded and the position no longer holds frosted ice, since an event
     * listener may substitute another state.
     */
    private static boolean slightlyMelt(Block block, boolean waterEvaporates) {
        int age = block.getState().ensureTrait(BlockTraits.AGE);
        if (age < MAX_AGE) {
            IceBlockHandlers.fade(block, block.getState().withTrait(BlockTraits.AGE, age + 1));
            return false;
        }
        return IceBlockHandlers.melt(block, waterEvaporates)
                && block.getLevel().getBlockState(block.getPosition()).getType() != BlockTypes.FROSTED_ICE;
    }

    // An unloaded neighbour counts as having enough neighbours.
    private static boolean hasFewerNeighbors(Block block, int limit) {
        int count = 0;
        for (Direction direction : Direction.values()) {
            Block neighbor = block.getLevel().getLoadedBlock(direction.relative(block.getPosition()));
            // Returns false as soon as an unloaded neighbour appears or the frosted ice count
            // reaches limit; with limit 2, the second frosted neighbour ends the scan.
            if (neighbor == null || (neighbor.getState().getType() == BlockTypes.FROSTED_ICE
                    && ++count >= limit)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A queued removal and the evaporation flag to use when melting around it.
     */
    private record Removal(Block block, boolean waterEvaporates) {
    }
}
