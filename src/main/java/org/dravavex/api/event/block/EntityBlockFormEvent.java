package org.dravavex.api.event.block;

import java.util.Objects;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.entity.Entity;

/**
 * Cancellable event for a block formed by an entity, such as frost walker boots freezing water.
 */
public class EntityBlockFormEvent extends BlockFormEvent {

    private final Entity entity;

    /**
     * The entity comes first, unlike the parent constructor; cancellability and setNewState come
     * from BlockFormEvent.
     */
    public EntityBlockFormEvent(Entity entity, Block block, BlockState newState) {
        super(block, newState);
        this.entity = Objects.requireNonNull(entity, "entity");
    }

    public Entity getEntity() {
        return this.entity;
    }
}
