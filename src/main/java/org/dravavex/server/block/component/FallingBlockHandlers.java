package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.server.entity.misc.EntityFallingBlock;
import org.dravavex.server.registry.CloudEntityRegistry;

/**
 * Handlers of blocks that fall.
 */
@UtilityClass
public class FallingBlockHandlers {

    /**
     * Turns the block into a falling block entity: the block leaves its cell (its liquid stays)
     * and falls from there.
     *
     * @param landSound      played where it lands and is placed again, or null
     * @param breakSound     played where it lands and breaks instead, or null
     * @param damagePerBlock the damage living entities it lands on take for each block it fell
     *                       past the first; 0 for none
     * @param maxDamage      the most damage it deals
     */
    public ComplexBlockHandler startFalling(@Nullable SoundType landSound, @Nullable SoundType breakSound,
                                            float damagePerBlock, int maxDamage) {
        return block -> {
            // The entity starts at the bottom of the cell, centred horizontally: block x + 0.5 and
            // z + 0.5, with yaw and pitch 0.
            Location location = Location.from(block.getPosition().toFloat().add(0.5f, 0, 0.5f), 0, 0, block.getLevel());
            // The cast relies on the registry creating an EntityFallingBlock for FALLING_BLOCK.
            EntityFallingBlock falling = (EntityFallingBlock) CloudEntityRegistry.get().newEntity(EntityTypes.FALLING_BLOCK, location);
            // The state must be copied before the cell is cleared below; swapping these steps
            // would make the entity carry air.
            falling.setBlockState(block.getState());
            falling.setSounds(landSound, breakSound);
            falling.setHurtsEntities(damagePerBlock, maxDamage);
            // The cell is cleared before the entity spawns, so for a moment the block exists in
            // neither form.
            block.getLevel().setBlockState(block.getPosition(), BlockStates.AIR);
            falling.spawn();
        };
    }
}
