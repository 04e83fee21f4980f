/*
 * Huge spruce variant that passes both constructors straight to the parent and changes only the
 * leaf height offset, so all other placement behaviour comes from FeatureHugeSpruceTree.
 */
package org.dravavex.server.level.feature.tree;

import java.util.random.RandomGenerator;

import lombok.NonNull;

import org.dravavex.server.level.generator.standard.misc.IntRange;
import org.dravavex.server.level.generator.standard.misc.selector.BlockSelector;

public class FeatureHugePineTree extends FeatureHugeSpruceTree {
    public FeatureHugePineTree(@NonNull IntRange height, @NonNull GenerationTreeSpecies species) {
        super(height, species);
    }

    public FeatureHugePineTree(@NonNull IntRange height, BlockSelector log, BlockSelector leaves) {
        super(height, log, leaves);
    }

    @Override
    protected int leafHeightOffset(RandomGenerator random, int height) {
        // nextInt(5) yields 0 to 4, so the offset falls between 3 and 7 inclusive; the height
        // argument is not used.
        return random.nextInt(5) + 3;
    }
}
