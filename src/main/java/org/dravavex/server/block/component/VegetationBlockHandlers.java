package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.BlockDestroyHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.block.util.BlockDestruction;

/**
 * Handlers shared by plants.
 */
@UtilityClass
public class VegetationBlockHandlers {

    /**
     * A neighbour change breaks the plant, dropping its loot, once it can no longer survive.
     */
    public NeighborBlockHandler checkSurvival(SurviveBlockHandler survive) {
        return (block, neighbour) -> {
            // Survival is checked on every neighbour change, whichever neighbour changed.
            if (!survive.execute(block)) {
                block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
            }
        };
    }

    /**
     * Clears both halves of a two-block plant (IS_UPPER_BLOCK tells the halves apart) at once, so
     * neither half is left to break on its own.
     */
    public final BlockDestroyHandler DOUBLE_PLANT_DESTROY = (block, cause) -> {
        BlockState state = block.getState();
        // Every state this handler serves must carry IS_UPPER_BLOCK.
        boolean upper = state.ensureTrait(BlockTraits.IS_UPPER_BLOCK);
        // An upper half looks one block down for its partner; a lower half looks one block up.
        Block partner = block.getRelative(0, upper ? -1 : 1, 0);
        // The neighbour counts as the partner only if it has the same type and is the opposite
        // half. Otherwise null is passed and the neighbour is left untouched.
        boolean paired = partner.getState().getType() == state.getType()
                && partner.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK) != upper;
        BlockDestruction.removePair(block, paired ? partner : null);
    };
}
