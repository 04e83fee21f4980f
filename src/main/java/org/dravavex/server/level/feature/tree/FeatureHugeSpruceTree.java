package org.dravavex.server.level.feature.tree;

import java.util.random.RandomGenerator;

import lombok.NonNull;

import org.dravavex.server.level.feature.WorldFeature;
import org.dravavex.server.level.generator.GenerationRegion;
import org.dravavex.server.level.generator.standard.misc.IntRange;
import org.dravavex.server.level.generator.standard.misc.selector.BlockSelector;

/**
 * A 2x2 spruce whose trunk rises from the given position, the block north-west of the trunk's
 * centre, with a cone of leaves around its upper part that widens downwards.
 */
public class FeatureHugeSpruceTree implements WorldFeature {

    private final IntRange height;
    private final BlockSelector log;
    private final BlockSelector leaves;

    public FeatureHugeSpruceTree(@NonNull IntRange height, @NonNull GenerationTreeSpecies species) {
        this(height, species.log(), species.leaves());
    }

    public FeatureHugeSpruceTree(@NonNull IntRange height, @NonNull BlockSelector log, @NonNull BlockSelector leaves) {
        this.height = height;
        this.log = log;
        this.leaves = leaves;
    }

    /**
     * Places nothing unless the trunk and the top leaves fit in the level and the trunk's cells
     * hold only replaceable blocks.
     */
    @Override
    public boolean place(GenerationRegion region, RandomGenerator random, int x, int y, int z) {
        int treeHeight = height.random(random);
        // The leaf tip sits at y + treeHeight and must stay below the top. Example: max height 320
        // and treeHeight 20 allow y up to 298.
        if (y <= region.getMinHeight() || y + treeHeight + 1 >= region.getMaxHeight()) {
            return false;
        }
        // Every trunk cell is checked before anything is written, so a refusal leaves the region
        // untouched.
        for (int dy = 0; dy < treeHeight; dy++) {
            for (int dx = 0; dx < 2; dx++) {
                for (int dz = 0; dz < 2; dz++) {
                    if (!region.getBlockState(x + dx, y + dy, z + dz).isReplaceable()) {
                        return false;
                    }
                }
            }
        }

        // Capped so the cone never reaches below the trunk's base. Example: height 10 gives leaves
        // 5 to 7 layers below the tip.
        int leafDepth = Math.min(leafHeightOffset(random, treeHeight), treeHeight);
        int top = y + treeHeight;
        // The cone starts at the tip above the trunk and grows one block wider every two layers.
        for (int layer = 0; layer <= leafDepth; layer++) {
            // Radius runs 0, 1, 1, 2, 2, ...; the tip covers just the 2x2 over the trunk.
            int radius = (layer + 1) / 2;
            placeLeaves(region, random, x, top - layer, z, radius);
        }
        // Logs are written after the leaves, so trunk cells inside the cone end up as logs.
        for (int dy = 0; dy < treeHeight; dy++) {
            for (int dx = 0; dx < 2; dx++) {
                for (int dz = 0; dz < 2; dz++) {
                    region.setBlockState(x + dx, y + dy, z + dz, log.select(random));
                }
            }
        }
        return true;
    }

    /**
     * How many layers below the top of the trunk the leaves reach.
     */
    protected int leafHeightOffset(RandomGenerator random, int height) {
        return height / 2 + random.nextInt(3);
    }

    private void placeLeaves(GenerationRegion region, RandomGenerator random, int x, int y, int z, int radius) {
        // The trunk is two blocks wide, so the layer spans from -radius to 1 + radius.
        for (int dx = -radius; dx <= radius + 1; dx++) {
            for (int dz = -radius; dz <= radius + 1; dz++) {
                // Distance from the nearer trunk column on each axis; both trunk columns count as
                // 0.
                int cornerX = dx <= 0 ? -dx : dx - 1;
                int cornerZ = dz <= 0 ? -dz : dz - 1;
                // Cuts the corners off the square: radius 1 still gives a full 4x4, radius 2 drops
                // only the four outermost corner cells.
                if (cornerX + cornerZ > radius + 1) {
                    continue;
                }
                if (region.getBlockState(x + dx, y, z + dz).isReplaceable()) {
                    region.setBlockState(x + dx, y, z + dz, leaves.select(random));
                }
            }
        }
    }
}
