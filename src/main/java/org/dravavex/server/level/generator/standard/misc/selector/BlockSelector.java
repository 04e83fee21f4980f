package org.dravavex.server.level.generator.standard.misc.selector;

import java.util.Objects;
import java.util.random.RandomGenerator;

import org.dravavex.api.block.BlockState;

/**
 * Chooses the block a generator places.
 */
@FunctionalInterface
public interface BlockSelector {

    BlockState select(RandomGenerator random);

    /**
     * Always the same state.
     */
    static BlockSelector of(BlockState state) {
        Objects.requireNonNull(state, "state");
        // Draws nothing from the generator, so picking a fixed block leaves the random sequence
        // where it was.
        return random -> state;
    }
}
