package org.dravavex.api.item.component;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

/**
 * Runs when an entity uses the item it holds on a block face, and the block's own use did nothing.
 */
@FunctionalInterface
public interface UseOnHandler {

    /**
     * @param click where the face was clicked, relative to the block
     * @return the stack that takes the used one's place
     */
    ItemStack execute(ItemStack item, Entity user, Vector3i position, Direction face, Vector3f click);
}
