package org.dravavex.server.block;

import org.dravavex.api.block.BlockState;

/**
 * The two layer states of a block position.
 */
public record BlockLayers(BlockState primary, BlockState secondary) {
}
