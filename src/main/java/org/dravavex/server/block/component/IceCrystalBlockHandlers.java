/*
 * Ice crystal attached to a face. Placement records the clicked face. The block survives while the
 * block on the opposite side is in height range, loaded and sturdy on that face. A neighbour
 * change re-runs the survival check only when the changed block is that support.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.BlockSupport;

@UtilityClass
public final class IceCrystalBlockHandlers {
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE =
            (blockState, block, player, face, clickPosition) ->
            blockState.withTrait(BlockTraits.BLOCK_FACE, face);
    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        Direction facing = block.getState().ensureTrait(BlockTraits.BLOCK_FACE);
        Vector3i support = facing.getOpposite().relative(block.getPosition());
        // Range is checked before lookup; min height is inclusive, max height exclusive.
        return support.getY() >= block.getLevel().getMinHeight()
                && support.getY() < block.getLevel().getMaxHeight()
                && block.getLevel().getLoadedBlock(support) != null
                && BlockSupport.isFaceSturdy(block.getLevel(), support, facing);
    };
    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        Direction facing = block.getState().ensureTrait(BlockTraits.BLOCK_FACE);
        // Changes to any block other than the support are ignored.
        if (neighbor.getPosition().equals(facing.getOpposite().relative(block.getPosition()))) {
            VegetationBlockHandlers.checkSurvival(CAN_SURVIVE).execute(block, neighbor);
        }
    };
}
