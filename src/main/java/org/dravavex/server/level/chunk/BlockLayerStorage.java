package org.dravavex.server.level.chunk;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockLayer;

/**
 * Maps API block layers onto local storage layer indices.
 */
@UtilityClass
public final class BlockLayerStorage {

    /**
     * PRIMARY maps to layer 0 and SECONDARY to layer 1.
     */
    public int index(BlockLayer layer) {
        return switch (layer) {
            case PRIMARY -> 0;
            case SECONDARY -> 1;
        };
    }
}
