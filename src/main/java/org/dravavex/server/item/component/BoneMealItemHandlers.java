/*
 * Handles bone meal used on a block and the shared step that applies a fertilization result.
 * USE_ON asks the clicked block's fertilize component first; if that fails and the clicked face is
 * sturdy, it tries to spread an underwater plant into the neighbouring block. applyFertilization
 * fires a structure-grow event for tree results, then a fertilize event, checks that every target
 * still matches, and writes all changes in one batch before spawning drops. The growth effect,
 * sound and item use follow only when the result was applied.
 */
package org.dravavex.server.item.component;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.event.block.BlockFertilizeEvent;
import org.dravavex.api.event.level.StructureGrowEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.UseOnHandler;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.player.Player;
import org.dravavex.server.block.component.UnderwaterPlantBlockHandlers;
import org.dravavex.server.block.util.BlockSupport;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.network.LevelEffectPacketFactory;
import org.dravavex.server.player.CloudPlayer;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class BoneMealItemHandlers {
    public static final UseOnHandler USE_ON = (item, entity, position, face, click) -> {
        // Any entity other than a server player gets the stack back unchanged.
        if (!(entity instanceof CloudPlayer player)) {
            return item;
        }

        CloudLevel level = player.getLevel();
        Block block = level.getBlock(position);

        // Fertilize a block
        FertilizationResult result = block.requireComponent(BlockComponents.FERTILIZE)
                .execute(block, player, ThreadLocalRandom.current());

        // If the block was not fertilized, try to spread an underwater plant into the adjacent block
        if (!result.succeeded() && BlockSupport.isFaceSturdy(level, position, face)) {
            // An unloaded neighbour yields null, so no spread is attempted.
            var water = level.getLoadedBlock(face.relative(position));
            if (water != null) {
                result = UnderwaterPlantBlockHandlers.spread(water,
                        face,
                        ThreadLocalRandom.current()
                );

                if (result.succeeded()) {
                    // On a successful spread, the neighbour becomes the block that events, effects
                    // and sound refer to.
                    block = water;
                }
            }
        }

        if (!applyFertilization(block, player, result)) {
            return item;
        }

        level.addChunkPacket(block.getPosition(), LevelEffectPacketFactory.cropGrowth(block.getPosition()));
        level.playSound(block.getPosition(), SoundTypes.ITEM_BONE_MEAL_USE);
        // Creative players keep the stack; otherwise one bone meal is used.
        return player.isCreative() ? item : item.decreaseCount();
    };

    /**
     * Returns true only when the result succeeded and its changes were either empty or fully
     * written; failure, cancellation or stale targets give false.
     */
    public static boolean applyFertilization(Block block, @Nullable Player player, FertilizationResult result) {
        if (!result.succeeded()) {
            return false;
        }
        // A success with no changes and no drops counts as applied without firing events, so the
        // caller still plays effects and uses the item.
        if (result.changes().isEmpty() && result.drops().isEmpty()) {
            return true;
        }

        Level level = block.getLevel();
        List<BlockChange> changes = result.changes();
        boolean cancelled = false;
        // Tree results pass through StructureGrowEvent first; its block list and cancellation
        // carry into the fertilize event, which starts cancelled if growth was cancelled.
        if (result.treeType() != null) {
            StructureGrowEvent growth = new StructureGrowEvent(
                    Location.from(block.getPosition(), level),
                    result.treeType(),
                    true,
                    player,
                    changes
            );
            level.getServer().getEventManager().fire(growth);
            changes = growth.getBlocks();
            cancelled = growth.isCancelled();
        }

        BlockFertilizeEvent event = new BlockFertilizeEvent(block, player, changes);
        event.setCancelled(cancelled);
        level.getServer().getEventManager().fire(event);
        // If a listener changed the origin block's state, nothing is applied.
        if (event.isCancelled() || level.getBlockState(block.getPosition()) != block.getState()) {
            return false;
        }

        // Every target must still be loaded, in this level, and match both its primary and
        // secondary state; one mismatch aborts before any write, so changes never apply partially.
        for (BlockChange change : event.getBlocks()) {
            Block currentBlock = level.getLoadedBlock(change.block().getPosition());
            if (change.block().getLevel() != level || currentBlock == null
                    || currentBlock.getState() != change.block().getState()
                    || currentBlock.getSecondaryState() != change.block().getSecondaryState()) {
                return false;
            }
        }

        level.batchBlockUpdates(() -> {
            for (BlockChange change : event.getBlocks()) {
                change.block().set(change.newState());
            }
        });
        for (ItemStack drop : result.drops()) {
            // Drops appear at the block centre: a block at (10, 64, -3) drops at (10.5, 64.5,
            // -2.5).
            level.dropItem(block.getPosition().toFloat().add(0.5f, 0.5f, 0.5f), drop);
        }
        return true;
    }
}
