package org.dravavex.api.block.component;

import java.util.random.RandomGenerator;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;

/**
 * A scheduled or random tick of a block. The random source may be null, in which case the handler
 * picks its own.
 */
@FunctionalInterface
public interface TickBlockHandler {

    /**
     * A null random is allowed, so handlers must check it before use.
     */
    void execute(Block block, @Nullable RandomGenerator random);
}
