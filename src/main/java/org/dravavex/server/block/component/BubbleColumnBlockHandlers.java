/*
 * Keeps bubble columns in still water in step with the block beneath them and pushes entities that
 * are inside a column. schedule and scheduleFormation only queue a level update at a position. The
 * update later walks upward from that position, turning each water source into a column block or
 * back into plain water according to the block below the bottom. ON_ENTITY_INSIDE changes an
 * entity's vertical motion, with larger limits when the column's top face is open to air, and
 * hands boats at the surface to the boat itself.
 */
package org.dravavex.server.block.component;

import java.util.concurrent.ThreadLocalRandom;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.particle.ParticleTypes;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.entity.vehicle.EntityBoat;
import org.dravavex.server.player.CloudPlayer;

@UtilityClass
public class BubbleColumnBlockHandlers {

    /**
     * Acts only on precise contact checks. With drag, Y motion falls by 0.03 per call but not
     * below -0.9 (open top) or -0.3; without drag, it rises by 0.1 (open top) or 0.06, up to 1.8
     * or 0.7. For example, Y 0.65 under a closed top without drag gives min(0.7, 0.71) = 0.7.
     */
    public final EntityInsideBlockHandler ON_ENTITY_INSIDE = (block, entity, precise) -> {
        if (!precise) {
            return;
        }
        boolean drag = block.getState().ensureTrait(BlockTraits.HAS_DRAG_DOWN);

        Block above = block.getRelative(0, 1, 0);
        // The top counts as open only if the block above has no collision shape for this entity
        // and holds no liquid.
        boolean abovePassable = above.getCollisionShape(CollisionContext.of(entity)).isEmpty() && above.getLiquid().isEmpty();
        if (abovePassable) {
            splash(block);
        }
        // A boat at an open top gets its own bubble handling, and its motion is not changed here.
        if (abovePassable && entity instanceof EntityBoat boat) {
            boat.onAboveBubbleColumn(drag);
            return;
        }
        Vector3f motion = entity.getMotion();
        float y = drag
                ? Math.max(abovePassable ? -0.9f : -0.3f, motion.getY() - 0.03f)
                : Math.min(abovePassable ? 1.8f : 0.7f, motion.getY() + (abovePassable ? 0.1f : 0.06f));
        Vector3f velocity = Vector3f.from(motion.getX(), y, motion.getZ());
        // Players get a predicted motion; other entities have their motion set directly.
        if (entity instanceof CloudPlayer cloudPlayer) {
            cloudPlayer.setPredictedMotion(velocity);
        } else {
            entity.setMotion(velocity);
        }
        // Fall distance is cleared only inside the column, not at its open top.
        if (!abovePassable) {
            entity.resetFallDistance();
        }
    };

    /**
     * CHECK_DELAY is used for plain rechecks and for extending an existing column; FORMATION_DELAY
     * is used for a column just starting above a source block.
     */
    private static final int CHECK_DELAY = 5;
    private static final int FORMATION_DELAY = 20;

    public void schedule(Block block) {
        block.getLevel().scheduleUpdate(block.getPosition(), CHECK_DELAY);
    }

    /**
     * Schedules a column update at this block if it holds still water and the block below can sustain a bubble
     * column. A column continuing an existing one is checked after a shorter delay than a newly forming one.
     */
    public void scheduleFormation(Block block) {
        if (cannotOccupy(block)) {
            return;
        }
        // An unloaded block below gives null, and nothing is scheduled.
        Block below = block.getLevel().getLoadedBlock(Direction.DOWN.relative(block.getPosition()));
        if (below != null && direction(below.getState()) != null) {
            block.getLevel().scheduleUpdate(block.getPosition(), below.getState().getType() == BlockTypes.BUBBLE_COLUMN
                    ? CHECK_DELAY
                    : FORMATION_DELAY);
        }
    }

    public void update(Block block) {
        update(block.getLevel(), block.getPosition());
    }

    /**
     * The block below the start position gives the direction for the whole walk: true or false
     * writes column blocks with that drag, and null clears them back to water.
     */
    private void update(Level level, Vector3i position) {
        Block below = level.getLoadedBlock(Direction.DOWN.relative(position));
        if (below == null) {
            return;
        }
        Boolean drag = direction(below.getState());
        // All writes made during the upward walk are batched into one update.
        level.batchBlockUpdates(() -> {
            Vector3i pos = position;
            while (pos.getY() < level.getMaxHeight()) {
                Block block = level.getLoadedBlock(pos);
                // The walk stops at an unloaded block or one that cannot hold a column. When
                // clearing, it also stops at the first block that is not already a column, so
                // plain water above is left alone.
                if (block == null || cannotOccupy(block) || drag == null && block.getState().getType() != BlockTypes.BUBBLE_COLUMN) {
                    return;
                }
                // The ternary binds first: a null drag yields plain water; otherwise a column
                // state with that drag.
                BlockState state = drag == null ? BlockStates.WATER : BlockTypes.BUBBLE_COLUMN
                        .getDefaultState()
                        .withTrait(BlockTraits.HAS_DRAG_DOWN, drag);
                // Blocks already in the target state are skipped; a failed write ends the walk.
                if (state != block.getState() && !level.setBlockState(pos, state)) {
                    return;
                }
                pos = Direction.UP.relative(pos);
            }
        });
    }

    /**
     * Gives the drag of a column below. Otherwise it gives true for the drag-down tag and false
     * for the push-up tag. It returns null when the block below supports no column.
     */
    private @Nullable Boolean direction(BlockState below) {
        if (below.getType() == BlockTypes.BUBBLE_COLUMN) {
            return below.ensureTrait(BlockTraits.HAS_DRAG_DOWN);
        }
        if (below.is(BlockTags.ENABLES_BUBBLE_COLUMN_DRAG_DOWN)) {
            return true;
        }
        return below.is(BlockTags.ENABLES_BUBBLE_COLUMN_PUSH_UP) ? false : null;
    }

    /**
     * A column block can always stay a column; any other block must be a liquid block holding a
     * water-family source.
     */
    private boolean cannotOccupy(Block block) {
        if (block.getState().getType() == BlockTypes.BUBBLE_COLUMN) {
            return false;
        }
        LiquidState liquid = block.getLiquid();
        return !block.getState().getType().isLiquid() || !liquid.isSource() || !liquid.getType().isSameFamily(LiquidTypes.WATER);
    }

    /**
     * Spawns two splash and two bubble particles at random points on the block's top face.
     */
    private void splash(Block block) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < 2; i++) {
            block.getLevel().spawnParticle(ParticleTypes.WATER_SPLASH, block.getPosition().toFloat().add(random.nextFloat(), 1, random.nextFloat()));
            block.getLevel().spawnParticle(ParticleTypes.BUBBLE, block.getPosition().toFloat().add(random.nextFloat(), 1, random.nextFloat()));
        }
    }
}
