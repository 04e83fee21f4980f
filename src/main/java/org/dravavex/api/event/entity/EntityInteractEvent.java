package org.dravavex.api.event.entity;

import java.util.Objects;

import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.Cancellable;

/**
 * Cancellable event for a non-player entity physically interacting with a block, such as
 * trampling turtle eggs.
 */
public class EntityInteractEvent extends EntityEvent implements Cancellable {

    /**
     * Never null; unlike PlayerInteractEvent there is no item, face or action.
     */
    private final Block block;

    /**
     * Throws NullPointerException for a null entity or block.
     */
    public EntityInteractEvent(Entity entity, Block block) {
        super(entity);
        this.block = Objects.requireNonNull(block, "block");
    }

    public Block getBlock() {
        return this.block;
    }
}
