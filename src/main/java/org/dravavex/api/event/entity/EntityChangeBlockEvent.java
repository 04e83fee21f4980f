package org.dravavex.api.event.entity;

import java.util.Objects;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.Cancellable;

/**
 * Cancellable event for an entity changing a block, such as a boat breaking a lily pad or an
 * entity tilting a dripleaf. newState is the state the block is about to take; it is for
 * information only, since the caller decides what it writes.
 */
public class EntityChangeBlockEvent extends EntityEvent implements Cancellable {

    /**
     * Held here because EntityEvent carries only the entity.
     */
    private final Block block;
    /**
     * Final with no setter: listeners can only cancel, not change what is written.
     */
    private final BlockState newState;

    /**
     * Throws NullPointerException for a null entity, block or state.
     */
    public EntityChangeBlockEvent(Entity entity, Block block, BlockState newState) {
        super(entity);
        this.block = Objects.requireNonNull(block, "block");
        this.newState = Objects.requireNonNull(newState, "newState");
    }

    public Block getBlock() {
        return this.block;
    }

    public BlockState getNewState() {
        return this.newState;
    }
}
