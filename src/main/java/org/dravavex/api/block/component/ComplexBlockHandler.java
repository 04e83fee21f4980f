package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;

/**
 * An action on a block, such as the reaction to being added, removed or changed.
 */
@FunctionalInterface
public interface ComplexBlockHandler {

    /**
     * No result: the caller goes on the same way whatever the handler does.
     */
    void execute(Block block);
}
