/*
 * Handles frogspawn, which survives only with no liquid in its own space and a loaded water source
 * directly below. Whenever a state change, neighbour change or tick finds that rule broken, the
 * block turns to air with a break effect. A state change that passes the check schedules an update
 * at a random delay, and that update hatches the spawn. Hatching fires a fade event to air,
 * re-checks the state and survival, and places the result. When the result is air it also plays
 * effects and spawns tadpoles. A falling block entering the space also destroys it.
 */
package org.dravavex.server.block.component;

import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.misc.FallingBlock;
import org.dravavex.api.entity.passive.Tadpole;
import org.dravavex.api.event.block.BlockFadeEvent;
import org.dravavex.api.event.entity.CreatureSpawnEvent;
import org.dravavex.api.event.entity.CreatureSpawnReason;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.registry.CloudEntityRegistry;

@UtilityClass
@SuppressWarnings("unused")
public class FrogspawnBlockHandlers {

    /**
     * nextInt excludes its upper bound, so the hatch delay falls between MIN_HATCH_DELAY and
     * MAX_HATCH_DELAY minus one.
     */
    private final int MIN_HATCH_DELAY = 3600; // 3 minutes
    private final int MAX_HATCH_DELAY = 12000; // 10 minutes

    public final SurviveBlockHandler CAN_SURVIVE = block -> {
        if (!block.getLiquid().isEmpty()) {
            return false;
        }

        // An unloaded block below counts as unsupported, so the spawn is removed rather than kept
        // on unknown ground.
        var loadedBelow = block.getLevel().getLoadedBlock(block.getPosition().add(0, -1, 0));
        if (loadedBelow == null) {
            return false;
        }

        var liquid = loadedBelow.getLiquid();
        return liquid.isSource() && liquid.getType().isSameFamily(LiquidTypes.WATER);
    };

    public final ComplexBlockHandler ON_STATE_CHANGED = block -> {
        if (!CAN_SURVIVE.execute(block)) {
            destroy(block);
            return;
        }

        block.getLevel().scheduleUpdate(block.getPosition(), ThreadLocalRandom.current().nextInt(MIN_HATCH_DELAY, MAX_HATCH_DELAY));
    };

    public final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        if (!CAN_SURVIVE.execute(block)) {
            destroy(block);
        }
    };

    public final TickBlockHandler ON_TICK = (block, random) -> {
        if (!CAN_SURVIVE.execute(block)) {
            destroy(block);
            return;
        }

        // Falls back to the thread-local generator when the caller passes no random source.
        hatch(block, random == null ? ThreadLocalRandom.current() : random);
    };

    public final EntityInsideBlockHandler ON_ENTITY_INSIDE = (block, entity, precise) -> {
        // Only destroys the block while the level still holds this exact state, so a stale
        // snapshot cannot wipe out a replacement.
        if (entity instanceof FallingBlock && block.getLevel().getBlockState(block.getPosition()) == block.getState()) {
            destroy(block);
        }
    };

    private void hatch(Block block, RandomGenerator random) {
        var level = block.getLevel();

        var event = new BlockFadeEvent(block, BlockStates.AIR);
        level.getServer().getEventManager().fire(event);

        // Stops if a listener cancelled the event or replaced the block meanwhile.
        if (event.isCancelled() || level.getBlockState(block.getPosition()) != block.getState()) {
            return;
        }

        // refresh re-reads the block, so survival is judged on the world as listeners left it.
        if (!CAN_SURVIVE.execute(block.refresh())) {
            return;
        }

        var fade = event.getNewState();
        // Effects and tadpoles follow only when the placed state is air, not one a listener
        // substituted.
        if (level.setBlockState(block.getPosition(), fade) && fade == BlockStates.AIR) {
            level.playBlockBreakEffect(block.getPosition(), block.getState());
            level.playSound(block.getPosition(), SoundTypes.HATCH_FROG_SPAWN);
            spawnTadpoles(level, block.getPosition(), random);
        }
    }

    private void spawnTadpoles(Level level, Vector3i position, RandomGenerator random) {
        // Upper bound is exclusive, so between two and five tadpoles spawn.
        var count = random.nextInt(2, 6);
        for (int i = 0; i < count; i++) {
            // Clamping pins draws to the central part of the block, for example 0.05 becomes 0.2
            // and 0.93 becomes 0.8.
            float x = position.getX() + (float) Math.clamp(random.nextDouble(), 0.2, 0.8);
            float z = position.getZ() + (float) Math.clamp(random.nextDouble(), 0.2, 0.8);
            // Tadpoles start half a block below the spawn, inside the water block beneath, with a
            // yaw from 1 to 360.
            var location = Location.from(x, position.getY() - 0.5f, z, random.nextInt(1, 361), 0, level);
            Tadpole tadpole = CloudEntityRegistry.get().newEntity(EntityTypes.TADPOLE, location);
            ((CloudEntity) tadpole).spawn(new CreatureSpawnEvent(tadpole, CreatureSpawnReason.EGG));
        }
    }

    private void destroy(Block block) {
        if (block.getLevel().setBlockState(block.getPosition(), BlockStates.AIR)) {
            // Uses the snapshot's state for the effect because the level now holds air at this
            // position.
            block.getLevel().playBlockBreakEffect(block.getPosition(), block.getState());
        }
    }
}
