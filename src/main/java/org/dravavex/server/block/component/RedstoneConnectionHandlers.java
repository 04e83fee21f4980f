/*
 * Redstone connection rules. ALL_SIDES accepts any non-null direction, REPEATER only the two sides
 * along the axis of its cardinal facing, and OBSERVER only its facing direction. WIRE accepts
 * every request, including a null direction.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.RedstoneConnectionHandler;

@UtilityClass
public final class RedstoneConnectionHandlers {

    public final RedstoneConnectionHandler ALL_SIDES = (block, direction) -> direction != null;

    public final RedstoneConnectionHandler REPEATER = (block, direction) -> {
        return direction != null && block.getState().ensureTrait(BlockTraits.CARDINAL_DIRECTION).toDirection().getAxis() == direction.getAxis();
    };

    public final RedstoneConnectionHandler OBSERVER = (block, direction) -> {
        return direction != null && block.getState().ensureTrait(BlockTraits.FACING_DIRECTION) == direction;
    };

    public final RedstoneConnectionHandler WIRE = (block, direction) -> true;
}
