/*
 * Holds the one block each block event is about, set at construction and never null afterwards.
 */
package org.dravavex.api.event.block;

import java.util.Objects;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.Event;

/**
 * An event about one block.
 */
public abstract class BlockEvent extends Event {

    private final Block block;

    protected BlockEvent(Block block) {
        // A null block throws NullPointerException naming "block", before any subclass field is
        // set.
        this.block = Objects.requireNonNull(block, "block");
    }

    public Block getBlock() {
        return this.block;
    }
}
