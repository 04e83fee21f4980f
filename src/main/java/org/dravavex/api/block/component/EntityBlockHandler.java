package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;

/**
 * An entity acting on a block, such as a projectile hitting it or an entity stepping on it.
 */
@FunctionalInterface
public interface EntityBlockHandler {

    /**
     * The entity is not nullable here, unlike handlers where the cause may be null.
     */
    void execute(Block block, Entity entity);
}
