package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;

/**
 * Called while an entity is inside a block. precise is true when the entity's box overlaps the
 * block's shape, false when it only overlaps the block's cell.
 */
@FunctionalInterface
public interface EntityInsideBlockHandler {

    /**
     * Handlers that need contact with the block's shape should act only when precise is true.
     */
    void execute(Block block, Entity entity, boolean precise);
}
