package org.dravavex.api.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.math.vector.Vector3f;

/**
 * Called when an explosion reaches the block. cause is the entity that exploded, or null for an
 * explosion without one; source is the centre of the explosion. Returns whether the block is
 * destroyed.
 */
@FunctionalInterface
public interface BlockExplosionHandler {

    /**
     * Returning false leaves the block standing. source is a float position, not a block position.
     */
    boolean execute(Block block, @Nullable Entity cause, Vector3f source);
}
