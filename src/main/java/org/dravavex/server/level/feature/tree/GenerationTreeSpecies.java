/*
 * Pairs each tree kind with selectors that always give the default states of its log and leaf
 * block types, built once when the enum loads. Tree features such as FeatureHugeSpruceTree read
 * them through log() and leaves().
 */
package org.dravavex.server.level.feature.tree;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.server.level.generator.standard.misc.selector.BlockSelector;

/**
 * The kinds of tree a generator grows, each with its log and leaves.
 */
public enum GenerationTreeSpecies {
    OAK(BlockTypes.OAK_LOG, BlockTypes.OAK_LEAVES),
    SPRUCE(BlockTypes.SPRUCE_LOG, BlockTypes.SPRUCE_LEAVES),
    BIRCH(BlockTypes.BIRCH_LOG, BlockTypes.BIRCH_LEAVES),
    JUNGLE(BlockTypes.JUNGLE_LOG, BlockTypes.JUNGLE_LEAVES),
    ACACIA(BlockTypes.ACACIA_LOG, BlockTypes.ACACIA_LEAVES),
    DARK_OAK(BlockTypes.DARK_OAK_LOG, BlockTypes.DARK_OAK_LEAVES);

    private final BlockSelector log;
    private final BlockSelector leaves;

    /**
     * The states are fixed here, so every log and leaf placed for a species has one state.
     */
    GenerationTreeSpecies(BlockType log, BlockType leaves) {
        this.log = BlockSelector.of(log.getDefaultState());
        this.leaves = BlockSelector.of(leaves.getDefaultState());
    }

    public BlockSelector log() {
        return log;
    }

    public BlockSelector leaves() {
        return leaves;
    }
}
