package org.dravavex.server.block.component;

import java.util.concurrent.ThreadLocalRandom;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.event.block.BlockFadeEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Direction;
import org.dravavex.server.block.util.BlockSupport;

/**
 * Handlers shared by coral blocks and coral fans.
 */
@UtilityClass
public final class CoralBlockHandlers {

    /**
     * Require a sturdy supporting face behind the coral, taken from its coral direction trait or the block below.
     */
    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        // Coral without a direction trait is treated as standing on the block below.
        Direction facing = block.getState().getTraits().containsKey(BlockTraits.CORAL_DIRECTION) ?
                block.getState().ensureTrait(BlockTraits.CORAL_DIRECTION) : Direction.UP;
        // The supporting block is the one behind the coral, and the face checked is the one
        // pointing toward the coral.
        return BlockSupport.isFaceSturdy(block.getLevel(),
                facing.getOpposite().relative(block.getPosition()), facing);
    };

    /**
     * Schedule a dry-out check after a random delay when the coral has no water.
     */
    public static final ComplexBlockHandler ON_STATE_CHANGED = block -> {
        if (!hasWater(block)) {
            // The delay is 60 to 99 ticks.
            block.getLevel().scheduleUpdate(block.getPosition(), 60 +
                    ThreadLocalRandom.current().nextInt(40));
        }
    };

    /**
     * Recheck support and dry-out state when a neighboring block changes.
     */
    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        // Unsupported coral breaks with no tool, and no dry-out check is scheduled.
        if (!block.requireComponent(BlockComponents.CAN_SURVIVE).execute(block)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
            return;
        }
        ON_STATE_CHANGED.execute(block);
    };

    /**
     * Create a fan or block placement according to the targeted face and source water.
     *
     * @param wetFloor block to place on the top face in water
     * @param wetWall wall-fan block to place on a horizontal face in water
     * @param dryFloor dead block to place on the top face out of water
     * @param dryWall dead wall fan to place on a horizontal face out of water
     * @return the placement handler
     */
    public static PlacementStateHandler fanPlacement(
            BlockType wetFloor,
            BlockType wetWall,
            BlockType dryFloor,
            BlockType dryWall
    ) {
        return (state, block, player, face, click) -> {
            // Coral cannot be placed on the underside of a block.
            if (face == Direction.DOWN) {
                return null;
            }
            // Only a water source block counts as wet; flowing water gives the dead form.
            boolean wet = block.getLiquid().isSource() && block.getLiquid()
                    .getType().isSameFamily(LiquidTypes.WATER);
            if (face.getAxis().isHorizontal()) {
                return (wet ? wetWall : dryWall).getDefaultState()
                        .withTrait(BlockTraits.CORAL_DIRECTION, face);
            }
            return (wet ? wetFloor : dryFloor).getDefaultState();
        };
    }

    /**
     * Convert a coral without water to its dead form unless the fade event is cancelled.
     *
     * @param deadType block type to create
     * @return the dry-out tick handler
     */
    public static TickBlockHandler die(BlockType deadType) {
        return (block, random) -> {
            if (hasWater(block)) {
                return;
            }
            BlockState original = block.getState();
            BlockState dead = deadType.getDefaultState().copyTraits(original);
            BlockFadeEvent event = new BlockFadeEvent(block, dead);
            block.getLevel().getServer().getEventManager().fire(event);
            // The block is replaced only if it has not changed since the tick began, and the
            // event's chosen state is used.
            if (!event.isCancelled() && block.getLevel().getBlockState(block.getPosition()) == original) {
                block.set(event.getNewState(), false, true);
            }
        };
    }

    /**
     * Whether the block holds water or, for blocks without a coral direction or coral fan direction trait, any neighbour does.
     */
    public static boolean hasWater(Block block) {
        if (block.getLiquid().getType().isSameFamily(LiquidTypes.WATER)) {
            return true;
        }
        // Fans and directional coral need water in their own block; neighbouring water does not
        // count.
        if (block.getState().getTraits().containsKey(BlockTraits.CORAL_FAN_DIRECTION) ||
                block.getState().getTraits().containsKey(BlockTraits.CORAL_DIRECTION)) {
            return false;
        }
        for (Direction direction : Direction.values()) {
            if (block.getSide(direction).getLiquid().getType().isSameFamily(LiquidTypes.WATER)) {
                return true;
            }
        }
        return false;
    }
}
