package org.dravavex.api.entity.misc;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.entity.Entity;

/**
 * A block falling as an entity, such as sand or a dripstone tip.
 */
public interface FallingBlock extends Entity {

    /**
     * The block state this entity carries while it falls.
     */
    BlockState getBlockState();
}
