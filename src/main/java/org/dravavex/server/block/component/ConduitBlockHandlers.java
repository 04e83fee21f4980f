/*
 * Makes sure a conduit block entity exists whenever the block's state changes, then schedules an
 * update on that entity.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

/**
 * Handlers for the conduit block.
 */
@UtilityClass
public final class ConduitBlockHandlers {

    /**
     * Ensures the conduit block entity exists and schedules its update.
     */
    public static final ComplexBlockHandler ON_STATE_CHANGED = block -> {
        // A missing entity is created through the registry, so the scheduled update has an entity
        // to act on.
        BlockEntity entity = block.getLevel().getBlockEntity(block.getPosition());
        if (entity == null) {
            entity = CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.CONDUIT, block);
        }
        entity.scheduleUpdate();
    };
}
