/*
 * Cancellable cauldron-change event recording the block, an optional causing entity and a fixed
 * reason, plus a target block state and cauldron contents that listeners may swap out. Every
 * reference except the entity must be non-null, both at construction and in the setters, so the
 * getters for reason, state and contents never yield null.
 */
package org.dravavex.api.event.block;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.blockentity.CauldronContents;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.Cancellable;

public class CauldronLevelChangeEvent extends BlockEvent implements Cancellable {

    private final @Nullable Entity entity;
    private final CauldronChangeReason reason;
    private BlockState newState;
    private CauldronContents newContents;

    public CauldronLevelChangeEvent(Block block, @Nullable Entity entity, CauldronChangeReason reason,
                                    BlockState newState, CauldronContents newContents) {
        super(block);
        // Entity is the only argument left unchecked, and getEntity returns null when no entity is
        // tied to the change.
        this.entity = entity;
        this.reason = Objects.requireNonNull(reason, "reason");
        this.newState = Objects.requireNonNull(newState, "newState");
        this.newContents = Objects.requireNonNull(newContents, "newContents");
    }

    @Nullable
    public Entity getEntity() {
        return this.entity;
    }

    public CauldronChangeReason getReason() {
        return this.reason;
    }

    public BlockState getNewState() {
        return this.newState;
    }

    public void setNewState(BlockState newState) {
        this.newState = Objects.requireNonNull(newState, "newState");
    }

    public CauldronContents getNewContents() {
        return this.newContents;
    }

    public void setNewContents(CauldronContents contents) {
        this.newContents = Objects.requireNonNull(contents, "contents");
    }
}
