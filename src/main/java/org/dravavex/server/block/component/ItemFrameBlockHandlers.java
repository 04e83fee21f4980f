/*
 * Supplies the block callbacks for item frames and glow frames: placement state and block-entity
 * creation, survival against the supporting face, using the frame to insert or rotate an item,
 * knocking the item out by attack or projectile, and loot, removal and destruction. Several
 * handlers look up the ItemFrame block entity at the block's position and stop early when it is
 * missing or fixed. Player-driven changes fire a PlayerItemFrameChangeEvent first, then recheck
 * the frame and the held item against snapshots before acting. Item drops pass through shouldDrop,
 * which combines the entity-drops game rule with a random roll against the frame's drop chance.
 */
package org.dravavex.server.block.component;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.AttackBlockHandler;
import org.dravavex.api.block.component.BlockDestroyHandler;
import org.dravavex.api.block.component.BlockExplosionHandler;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.EntityBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlaceBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.blockentity.ItemFrame;
import org.dravavex.api.event.player.ItemFrameChangeAction;
import org.dravavex.api.event.player.PlayerItemFrameChangeEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.BlockSupport;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

@UtilityClass
public final class ItemFrameBlockHandlers {
    /**
     * Default placement, which ON_PLACE runs first and whose failure stops ON_PLACE before any
     * block entity is created.
     */
    private static final PlaceBlockHandler DEFAULT_PLACE = new DefaultBlockPlaceHandler();

    /**
     * Facing is the clicked face, so the support block lies one step opposite it, which is where
     * CAN_SURVIVE looks; HAS_MAP always starts false.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, click) ->
            state.withTrait(BlockTraits.FACING_DIRECTION, face).withTrait(BlockTraits.HAS_MAP, false);

    /**
     * A fixed frame survives with no support check. Otherwise the neighbour opposite the facing
     * must have a sturdy face in the facing direction; for example, a frame facing UP needs the
     * block below to have a sturdy UP face.
     */
    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        ItemFrame frame = block.getLevel().getBlockEntity(block.getPosition()) instanceof ItemFrame itemFrame ? itemFrame : null;
        if (frame != null && frame.isFixed()) {
            return true;
        }

        Direction placedOn = block.getState().ensureTrait(BlockTraits.FACING_DIRECTION);
        Vector3i support = placedOn.getOpposite().relative(block.getPosition());
        return BlockSupport.isFaceSturdy(block.getLevel(), support, placedOn);
    };

    /**
     * The block-entity type follows the block type: GLOW_FRAME gets GLOW_ITEM_FRAME and any other
     * type gets ITEM_FRAME. The entity is attached to the block read back from the level after the
     * default placement has set it.
     */
    public static final PlaceBlockHandler ON_PLACE = (state, player, position, face, click) -> {
        if (!DEFAULT_PLACE.execute(state, player, position, face, click)) {
            return false;
        }
        CloudBlockEntityRegistry.get().newEntity(
                state.getType() == BlockTypes.GLOW_FRAME ? BlockEntityTypes.GLOW_ITEM_FRAME : BlockEntityTypes.ITEM_FRAME,
                player.getLevel().getBlock(position)
        );
        player.getLevel().playSound(position, SoundTypes.BLOCK_ITEMFRAME_PLACE, 1, 1);
        return true;
    };

    /**
     * An empty frame with a non-empty hand takes one item (PLACE), and a frame that already shows
     * an item rotates it (ROTATE). The handler returns false only when there is no frame, the
     * frame is fixed, or both frame and hand are empty; every other path returns true, including
     * when the event is cancelled.
     */
    public static final UseBlockHandler USE = (block, player, direction, held) -> {
        ItemFrame frame = block.getLevel().getBlockEntity(block.getPosition()) instanceof ItemFrame itemFrame ? itemFrame : null;
        if (frame == null || frame.isFixed()) {
            return false;
        }

        ItemStack displayed = frame.getItem();
        boolean placing = displayed.isEmpty();
        if (placing && held.isEmpty()) {
            return false;
        }

        PlayerItemFrameChangeEvent event = new PlayerItemFrameChangeEvent(
                player,
                frame,
                placing ? held.withCount(1) : displayed,
                placing ? ItemFrameChangeAction.PLACE : ItemFrameChangeAction.ROTATE
        );
        player.getServer().getEventManager().fire(event);

        // The frame or the held item may have changed while the event was handled
        if (event.isCancelled() || frame.isFixed() || !frame.getItem().equals(displayed)
                || !player.getInventory().getSelectedItem().equals(held)) {
            return true;
        }

        // The event's stack is stored rather than the original, so a listener that replaced it
        // decides what the frame holds.
        frame.setItem(event.getItemStack());
        if (placing) {
            if (!player.isCreative()) {
                // Non-creative players lose the one inserted item from their selected stack.
                player.getInventory().setSelectedItem(held.decreaseCount());
            }
        } else if (!frame.getItem().isEmpty()) {
            // Masking with 7 cycles the rotation through 0 to 7; for example, 7 + 1 = 8 and 8 & 7
            // = 0.
            frame.setItemRotation((frame.getItemRotation() + 1) & 7);
        }

        block.getLevel().playSound(
                block.getPosition(),
                placing ? SoundTypes.BLOCK_ITEMFRAME_ADD_ITEM : SoundTypes.BLOCK_ITEMFRAME_ROTATE_ITEM,
                1,
                1
        );
        return true;
    };

    /**
     * A fixed frame never loses its item here; its result depends only on creative mode. An
     * unfixed empty frame returns false, and any other frame has its item knocked out with the
     * attacker as the player.
     */
    public static final AttackBlockHandler ATTACK = (block, player, direction) -> {
        ItemFrame frame = block.getLevel().getBlockEntity(block.getPosition()) instanceof ItemFrame itemFrame ? itemFrame : null;
        if (frame == null) {
            return false;
        }
        if (frame.isFixed()) {
            return !player.isCreative();
        }
        if (frame.getItem().isEmpty()) {
            return false;
        }
        removeItem(block, frame, player);
        return true;
    };

    /**
     * Breaks the frame as soon as its support no longer passes CAN_SURVIVE.
     */
    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        if (!CAN_SURVIVE.execute(block)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
        }
    };

    /**
     * False only for a fixed frame; a missing entity counts as not fixed.
     */
    public static final BlockExplosionHandler ON_EXPLOSION_HIT = (block, cause, source) -> {
        ItemFrame frame = block.getLevel().getBlockEntity(block.getPosition()) instanceof ItemFrame itemFrame ? itemFrame : null;
        return frame == null || !frame.isFixed();
    };

    /**
     * A hit on an empty frame breaks the whole block, while a hit on a filled frame only removes
     * the item. The shooter is passed only when the owner is a Player; with null, removeItem fires
     * no event and drops the displayed item directly.
     */
    public static final EntityBlockHandler ON_PROJECTILE_HIT = (block, projectile) -> {
        ItemFrame frame = block.getLevel().getBlockEntity(block.getPosition()) instanceof ItemFrame itemFrame ? itemFrame : null;
        if (frame == null || frame.isFixed()) {
            return;
        }
        if (frame.getItem().isEmpty()) {
            block.getLevel().breakBlock(block.getPosition());
            return;
        }
        Player shooter = projectile.getOwner() instanceof Player player ? player : null;
        removeItem(block, frame, shooter);
    };

    /**
     * With entity drops off, the result is empty, so even the frame's own default loot is
     * withheld. Otherwise the displayed item is added when its independent drop roll succeeds.
     */
    public static final BlockLootHandler GET_LOOT = (block, context) -> {
        if (!block.getLevel().getGameRules().get(GameRules.DO_ENTITY_DROPS)) {
            return List.of();
        }
        List<ItemStack> drops = new ArrayList<>(DefaultBlockHandlers.GET_LOOT.execute(block, context));
        ItemFrame frame = block.getLevel().getBlockEntity(block.getPosition()) instanceof ItemFrame itemFrame ? itemFrame : null;
        if (frame != null && shouldDrop(block, frame)) {
            drops.add(frame.getItem());
        }
        return drops;
    };

    /**
     * The item is cleared whether or not the drop roll succeeded, so the entity holds nothing
     * after removal.
     */
    public static final ComplexBlockHandler ON_REMOVE = block -> {
        ItemFrame frame = block.getLevel().getBlockEntity(block.getPosition()) instanceof ItemFrame itemFrame ? itemFrame : null;
        if (frame == null) {
            return;
        }
        if (shouldDrop(block, frame)) {
            block.getLevel().dropItem(block.getPosition(), frame.getItem());
        }
        frame.setItem(ItemStack.EMPTY);
    };

    public static final BlockDestroyHandler ON_DESTROY = (block, cause) -> {
        block.getLevel().playSound(block.getPosition(), SoundTypes.BLOCK_ITEMFRAME_BREAK, 1, 1);
        block.set(BlockStates.AIR);
    };

    /**
     * With a player, a REMOVE event is fired and the removal aborts if it is cancelled or the
     * frame changed; the event's stack then becomes the loot. Without a player there is no event
     * and the displayed item is the loot. Creative players get no drop, but the frame is still
     * emptied.
     */
    private static void removeItem(Block block, ItemFrame frame, @Nullable Player player) {
        ItemStack displayed = frame.getItem();
        ItemStack loot = displayed;
        if (player != null) {
            PlayerItemFrameChangeEvent event = new PlayerItemFrameChangeEvent(
                    player,
                    frame,
                    displayed,
                    ItemFrameChangeAction.REMOVE
            );
            player.getServer().getEventManager().fire(event);
            if (event.isCancelled() || frame.isFixed() || !frame.getItem().equals(displayed)) {
                return;
            }
            loot = event.getItemStack();
        }

        // shouldDrop still sees the displayed item here because the frame is cleared only
        // afterwards.
        if ((player == null || !player.isCreative()) && !loot.isEmpty() && shouldDrop(block, frame)) {
            block.getLevel().dropItem(block.getPosition(), loot);
        }
        frame.setItem(ItemStack.EMPTY);
        block.getLevel().playSound(block.getPosition(), SoundTypes.BLOCK_ITEMFRAME_REMOVE_ITEM, 1, 1);
    }

    /**
     * A fresh roll is made on each call; nextFloat is in [0, 1), so a drop chance of 1.0 always
     * passes and a chance of 0.25 passes about one call in four. An empty item or the game rule
     * being off fails before any roll.
     */
    private static boolean shouldDrop(Block block, ItemFrame frame) {
        return !frame.getItem().isEmpty()
                && block.getLevel().getGameRules().get(GameRules.DO_ENTITY_DROPS)
                && ThreadLocalRandom.current().nextFloat() < frame.getItemDropChance();
    }
}
