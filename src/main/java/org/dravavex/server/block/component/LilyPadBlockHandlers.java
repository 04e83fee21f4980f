/*
 * Two handlers for lily pads. The survival test accepts a pad only when its own block holds no
 * liquid and the block below is either tagged as lily pad support or a water-family source. The
 * entity-inside callback lets boats break the pad, but only when an EntityChangeBlockEvent to air
 * is not cancelled.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.entity.vehicle.Boat;
import org.dravavex.api.event.entity.EntityChangeBlockEvent;

@UtilityClass
public final class LilyPadBlockHandlers {

    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        if (!block.getLiquid().isEmpty()) {
            return false;
        }

        Block below = block.getRelative(0, -1, 0);
        LiquidState liquid = below.getLiquid();
        return below.getState().is(BlockTags.SUPPORTS_LILY_PAD) || liquid.isSource() && liquid.getType().isSameFamily(LiquidTypes.WATER);
    };

    public static final EntityInsideBlockHandler ON_ENTITY_INSIDE = (block, entity, precise) -> {
        if (!(entity instanceof Boat)) {
            return;
        }

        // Listeners may cancel the event. The pad breaks only if the event is not cancelled and
        // the stored state still equals this snapshot, so a change made by a listener is not
        // overwritten.
        EntityChangeBlockEvent event = new EntityChangeBlockEvent(entity, block, BlockStates.AIR);
        block.getLevel().getServer().getEventManager().fire(event);
        if (!event.isCancelled() && block.getLevel().getBlockState(block.getPosition()) == block.getState()) {
            block.getLevel().breakBlock(block.getPosition(), null, null, true);
        }
    };
}
