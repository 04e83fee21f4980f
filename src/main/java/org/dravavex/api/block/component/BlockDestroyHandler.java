package org.dravavex.api.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;

/**
 * Removes a destroyed block from the level; cause is the entity that destroyed it, or null.
 */
@FunctionalInterface
public interface BlockDestroyHandler {

    /**
     * The handler does the removal itself. A null cause means no entity is blamed.
     */
    void execute(Block block, @Nullable Entity cause);
}
