package org.dravavex.api.blockentity;

import org.dravavex.api.block.Block;
import org.dravavex.api.level.Level;
import org.dravavex.math.vector.Vector3i;

/**
 * Extra data and behaviour attached to one block position, such as the contents of a cauldron.
 */
public interface BlockEntity {

    BlockEntityType<?> getType();

    /**
     * The level that getBlock reads the block from.
     */
    Level getLevel();

    /**
     * The block position the entity is attached to, in level coordinates.
     */
    Vector3i getPosition();

    /**
     * The block at the entity's position, read from the level now.
     */
    Block getBlock();

    /**
     * Asks the level to update this entity on its next tick; the entity keeps being updated for
     * as long as its update asks for it.
     */
    void scheduleUpdate();

    /**
     * Marks the entity's data as changed, so its chunk is saved.
     */
    void setDirty();

    /**
     * Sends the entity's data to every player who sees its chunk.
     */
    void spawnToAll();
}
