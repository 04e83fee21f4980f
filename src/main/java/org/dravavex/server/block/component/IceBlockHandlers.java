/*
 * Shared ice behaviour. Ice leaves water after a non-silk, non-creative break and melts under
 * strong block light. fade is the common path for ice state changes: it fires a BlockFadeEvent and
 * applies the listener's chosen state. Frosted ice and icicles also use melt and fade.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockLootContext;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.component.BlockAfterBreakHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.event.block.BlockFadeEvent;
import org.dravavex.api.player.Player;
import org.dravavex.server.block.util.BlockSupport;
import org.dravavex.server.level.CloudLevel;

@UtilityClass
public class IceBlockHandlers {
    /**
     * Water evaporates only in dimension 1.
     */
    public static final BlockAfterBreakHandler AFTER_BREAK = (block, context) -> afterBreak(
            block,
            context,
            ((CloudLevel) block.getLevel()).getDimension() == 1);
    public static final TickBlockHandler ON_RANDOM_TICK = (block, random) -> {
        CloudLevel level = (CloudLevel) block.getLevel();
        randomTick(
                block,
                level.getBlockLightAt(block.getX(), block.getY(), block.getZ()),
                level.getDimension() == 1);
    };

    public static void afterBreak(Block block, BlockLootContext context, boolean waterEvaporates) {
        // Water is placed only where it would not evaporate, the breaker is not a creative player
        // (non-player breakers qualify), and silk touch is absent.
        if (!waterEvaporates
                && (!(context.entity() instanceof Player player) || !player.isCreative())
                && context.enchantmentLevel(EnchantmentTypes.SILK_TOUCH) <= 0) {
            // Requires the position to already hold exactly the AIR state, i.e. the break has
            // cleared it.
            if (block.getLevel().getBlockState(block.getPosition()) == BlockStates.AIR) {
                Block below = block.getLevel().getLoadedBlock(block.getPosition().add(0, -1, 0));
                // The block below must be loaded and either block motion or be a liquid, so the
                // water has something under it.
                if (below != null
                        && (BlockSupport.blocksMotion(below.getState())
                                || below.getState().getType().isLiquid())) {
                    block.getLevel().setBlockState(block.getPosition(), BlockStates.WATER);
                }
            }
        }
    }

    public static void randomTick(Block block, int blockLight, boolean waterEvaporates) {
        // Melts when block light exceeds 11 minus dampening; with dampening 0, light 12 or more
        // melts.
        if (blockLight > 11 - block.getState().getLightDampening()) {
            melt(block, waterEvaporates);
        }
    }

    public static boolean melt(Block block, boolean waterEvaporates) {
        return fade(block, waterEvaporates ? BlockStates.AIR : BlockStates.WATER);
    }

    public static boolean fade(Block block, BlockState replacement) {
        BlockFadeEvent event = new BlockFadeEvent(block, replacement);
        block.getLevel().getServer().getEventManager().fire(event);
        // Succeeds only if no listener cancelled, the position still holds the very state this
        // Block captured, and the set succeeds. The listener's new state is used, not necessarily
        // replacement.
        return !event.isCancelled()
                && block.getLevel().getBlockState(block.getPosition()) == block.getState()
                && block.getLevel().setBlockState(block.getPosition(), event.getNewState(), false, true);
    }
}
