package org.dravavex.server.level.generator.standard.misc;

import java.util.random.RandomGenerator;

/**
 * The whole numbers from min to max, both included.
 */
public record IntRange(int min, int max) {

    public IntRange {
        if (min > max) {
            throw new IllegalArgumentException("Range minimum " + min + " is above its maximum " + max);
        }
    }

    /**
     * A number of the range, each equally likely.
     */
    public int random(RandomGenerator random) {
        // nextInt excludes its upper bound, hence max + 1; when min equals max the result is
        // always min.
        return random.nextInt(min, max + 1);
    }
}
