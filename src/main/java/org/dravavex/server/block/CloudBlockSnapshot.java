/*
 * Holds a block's states per layer in an array.
 */
package org.dravavex.server.block;

import lombok.AllArgsConstructor;
import lombok.ToString;

import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockSnapshot;
import org.dravavex.api.block.BlockState;

@ToString
@AllArgsConstructor
public class CloudBlockSnapshot implements BlockSnapshot {
    private final BlockState[] states;

    @Override
    public BlockState getState(BlockLayer layer) {
        // PRIMARY maps to index 0 and SECONDARY to index 1, so an array with one entry throws on
        // secondary reads.
        return states[switch (layer) {
            case PRIMARY -> 0;
            case SECONDARY -> 1;
        }];
    }
}
