/*
 * Functional contract for placing something in a generation region at block coordinates, reporting
 * a boolean.
 */
package org.dravavex.server.level.feature;

import java.util.random.RandomGenerator;

import org.dravavex.server.level.generator.GenerationRegion;

@FunctionalInterface
public interface WorldFeature {

    boolean place(GenerationRegion region, RandomGenerator random, int x, int y, int z);
}
