package org.dravavex.api.event.player;

import java.util.Objects;

import org.dravavex.api.blockentity.ItemFrame;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;

/**
 * Cancellable event for a player placing, rotating or removing the item of an item frame. The
 * item stack is the item placed (PLACE), the displayed item (ROTATE) or the item dropped
 * (REMOVE).
 */
public class PlayerItemFrameChangeEvent extends PlayerEvent implements Cancellable {

    private final ItemFrame itemFrame;
    /**
     * Final, so a listener cannot turn a placement into a removal; it may only cancel or swap the
     * item.
     */
    private final ItemFrameChangeAction action;
    private ItemStack itemStack;

    /**
     * Throws NullPointerException for a null frame, item or action; the item comes before the
     * action, unlike the field order.
     */
    public PlayerItemFrameChangeEvent(Player player, ItemFrame itemFrame, ItemStack itemStack,
                                      ItemFrameChangeAction action) {
        super(player);
        this.itemFrame = Objects.requireNonNull(itemFrame, "itemFrame");
        this.itemStack = Objects.requireNonNull(itemStack, "itemStack");
        this.action = Objects.requireNonNull(action, "action");
    }

    public ItemFrame getItemFrame() {
        return this.itemFrame;
    }

    public ItemFrameChangeAction getAction() {
        return this.action;
    }

    public ItemStack getItemStack() {
        return this.itemStack;
    }

    /**
     * Listeners may replace the item the frame shows or drops; null is rejected.
     */
    public void setItemStack(ItemStack itemStack) {
        this.itemStack = Objects.requireNonNull(itemStack, "itemStack");
    }
}
