package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.util.Direction;

/**
 * The redstone signal, 0 to 15, the block sends toward a receiver. The direction points from the
 * block toward the receiver, so UP asks about the signal into the block above.
 */
@FunctionalInterface
public interface RedstoneSignalHandler {

    /**
     * Return 0 for no signal. Values outside 0 to 15 are not expected.
     */
    int execute(Block block, Direction towardReceiver);
}
