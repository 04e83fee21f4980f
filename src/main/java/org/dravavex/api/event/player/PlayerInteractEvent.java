package org.dravavex.api.event.player;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;

/**
 * Cancellable event for a player interacting with a block. The item and face are null when the
 * interaction involves neither, as for {@link Action#PHYSICAL}.
 */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private final @Nullable ItemStack item;
    private final Block block;
    private final @Nullable Direction face;
    private final Action action;

    /**
     * Only block and action are null-checked; item and face are stored as given, so callers decide
     * when they are null.
     */
    public PlayerInteractEvent(Player player, @Nullable ItemStack item, Block block, @Nullable Direction face,
                               Action action) {
        super(player);
        this.item = item;
        this.block = Objects.requireNonNull(block, "block");
        this.face = face;
        this.action = Objects.requireNonNull(action, "action");
    }

    public @Nullable ItemStack getItem() {
        return this.item;
    }

    public Block getBlock() {
        return this.block;
    }

    public @Nullable Direction getFace() {
        return this.face;
    }

    public Action getAction() {
        return this.action;
    }

    /**
     * Nested, so referred to from outside as PlayerInteractEvent.Action.
     */
    public enum Action {
        LEFT_CLICK_BLOCK,
        RIGHT_CLICK_BLOCK,
        /**
         * The air actions still carry a block, since the constructor requires one.
         */
        LEFT_CLICK_AIR,
        RIGHT_CLICK_AIR,
        /**
         * Stepping or landing on the block, such as trampling turtle eggs.
         */
        PHYSICAL
    }
}
