package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;

/**
 * Called when an entity lands on the block after falling the given distance; the handler applies
 * any fall damage.
 */
@FunctionalInterface
public interface FallOnBlockHandler {

    /**
     * A handler that applies no damage leaves the fall harmless.
     */
    void execute(Block block, Entity entity, float distance);
}
