/*
 * Handles a dried ghast block that rehydrates while it sits in water and hatches a young happy
 * ghast once it is fully hydrated. A random tick only schedules a delayed update. That update
 * raises the rehydration level by one while the block is waterlogged, and lowers it by one when
 * the block is dry. At the maximum level it replaces the block with water and spawns the
 * ghastling. Events go to listeners before each change. The block is then re-read, and the change
 * is dropped if the state was altered or the water is gone.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.LiquidChangeBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.passive.HappyGhast;
import org.dravavex.api.event.block.BlockFadeEvent;
import org.dravavex.api.event.block.BlockGrowEvent;
import org.dravavex.api.event.entity.CreatureSpawnEvent;
import org.dravavex.api.event.entity.CreatureSpawnReason;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.registry.CloudEntityRegistry;

@UtilityClass
@SuppressWarnings("unused")
public class DriedGhastBlockHandlers {

    /**
     * Delay passed to scheduleUpdate, and each step also needs a random tick first, so steps come
     * at least this far apart.
     */
    private final int HYDRATION_DELAY = 5000;
    /**
     * Levels run from zero to this value, so a block starting at zero takes four scheduled updates
     * to hatch: 0→1, 1→2, 2→3, then hatch.
     */
    private final int MAX_HYDRATION = 3;
    private final int GHASTLING_AGE = -24000; // 20 minutes

    public final ComplexBlockHandler ON_ADDED = block -> {
        if (isWaterlogged(block)) {
            block.getLevel().playSound(block.getPosition(), SoundTypes.BLOCK_DRIED_GHAST_PLACE_IN_WATER);
        }
    };

    public final LiquidChangeBlockHandler ON_LIQUID_CHANGED = (block, oldLiquid) -> {
        // The sound plays only when the new water replaced a non-source or non-water liquid, so
        // the block stays silent when it was already waterlogged.
        if (isWaterlogged(block) && (!oldLiquid.isSource() || !oldLiquid.getType().isSameFamily(LiquidTypes.WATER))) {
            block.getLevel().playSound(block.getPosition(), SoundTypes.BLOCK_DRIED_GHAST_PLACE_IN_WATER);
        }
    };

    public final TickBlockHandler ON_RANDOM_TICK = (block, random) -> {
        // Dry blocks with some hydration also schedule an update so they can dry back down, and
        // the pending check stops updates from stacking.
        if ((isWaterlogged(block) || hydration(block) > 0) && !block.getLevel().isUpdateScheduled(block.getPosition())) {
            block.getLevel().scheduleUpdate(block.getPosition(), HYDRATION_DELAY);
        }
    };

    public final TickBlockHandler ON_TICK = (block, random) -> {
        var hydration = hydration(block);
        if (isWaterlogged(block)) {
            if (hydration < MAX_HYDRATION) {
                hydrate(block, hydration + 1);
            } else {
                hatch(block);
            }
        } else if (hydration > 0) {
            // Drying sets the state directly, with no grow event and no sound, unlike hydrate.
            block.getLevel().setBlockState(block.getPosition(),
                    block.getState().withTrait(BlockTraits.REHYDRATION_LEVEL, hydration - 1));
        }
    };

    private int hydration(Block block) {
        return block.getState().ensureTrait(BlockTraits.REHYDRATION_LEVEL);
    }

    private boolean isWaterlogged(Block block) {
        // Only a water-family source counts, so flowing water neither hydrates the block nor
        // sounds on entry.
        return block.getLiquid().isSource() && block.getLiquid().getType().isSameFamily(LiquidTypes.WATER);
    }

    private boolean changedOrDry(Block block) {
        var current = block.getLevel().getBlock(block.getPosition());
        // Compares the live state to the snapshot by identity, so any replacement made while
        // listeners ran cancels the change.
        return current.getState() != block.getState() || !isWaterlogged(current);
    }

    private void hydrate(Block block, int hydration) {
        var level = block.getLevel();

        var newState = block.getState().withTrait(BlockTraits.REHYDRATION_LEVEL, hydration);
        var event = new BlockGrowEvent(block, newState);
        level.getServer().getEventManager().fire(event);

        if (event.isCancelled() || changedOrDry(block)) {
            return;
        }

        // Applies the listener-chosen state rather than newState, and sounds only if the level
        // accepted it.
        if (level.setBlockState(block.getPosition(), event.getNewState())) {
            level.playSound(block.getPosition(), SoundTypes.BLOCK_DRIED_GHAST_STATE_CHANGE);
        }
    }

    private void hatch(Block block) {
        Level level = block.getLevel();

        BlockFadeEvent event = new BlockFadeEvent(block, BlockStates.WATER);
        level.getServer().getEventManager().fire(event);

        if (event.isCancelled() || changedOrDry(block)) {
            return;
        }

        var fade = event.getNewState();
        // If a listener swapped in something other than water, that state is still placed but no
        // ghastling spawns.
        if (level.setBlockState(block.getPosition(), fade) && fade == BlockStates.WATER) {
            // CardinalDirection is in the game's yaw order (south, west, north, east), so the
            // ordinal times 90 degrees faces the ghastling the way the block faced, e.g. east 270.
            var yaw = block.getState().ensureTrait(BlockTraits.CARDINAL_DIRECTION).ordinal() * 90f;

            // Centres the ghastling horizontally on the block, at its bottom face.
            var position = block.getPosition().toFloat().add(0.5f, 0.0f, 0.5f);
            var location = Location.from(position, yaw, 0.0f, level);
            HappyGhast ghastling = CloudEntityRegistry.get().newEntity(EntityTypes.HAPPY_GHAST, location);
            ghastling.setAge(GHASTLING_AGE);

            // The spawn sound plays only when spawn reports success for the rehydration spawn
            // event.
            if (((CloudEntity) ghastling).spawn(new CreatureSpawnEvent(ghastling, CreatureSpawnReason.REHYDRATION))) {
                level.playSound(block.getPosition(), SoundTypes.MOB_GHASTLING_SPAWN);
            }
        }
    }
}
