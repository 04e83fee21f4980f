/*
 * Cancellable sponge event carrying a list of block replacements.
 */
package org.dravavex.api.event.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockReplacement;
import org.dravavex.api.event.Cancellable;

public class SpongeAbsorbEvent extends BlockEvent implements Cancellable {

    private final List<BlockReplacement> blocks;

    public SpongeAbsorbEvent(Block sponge, List<BlockReplacement> blocks) {
        super(sponge);
        // A copy is taken, so later changes to the caller's list do not reach the event, while
        // edits through getBlocks do.
        this.blocks = new ArrayList<>(Objects.requireNonNull(blocks, "blocks"));
    }

    public List<BlockReplacement> getBlocks() {
        return this.blocks;
    }
}
