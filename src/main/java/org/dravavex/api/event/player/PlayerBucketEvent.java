package org.dravavex.api.event.player;

import java.util.Objects;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;

/**
 * Cancellable event for a player using a bucket on a block.
 */
public abstract class PlayerBucketEvent extends PlayerEvent implements Cancellable {

    private final Block blockClicked;
    /**
     * Differs from blockClicked when the liquid goes into the neighbouring space; the same block
     * for a container.
     */
    private final Block block;
    private final Direction blockFace;
    /**
     * Final: listeners change the item returned, not the bucket used.
     */
    private final ItemStack bucket;
    /**
     * The one field listeners may replace, through setItemStack; never null.
     */
    private ItemStack itemStack;

    /**
     * @param blockClicked the block the player clicked
     * @param block        the block the liquid is taken from or poured into; the clicked block
     *                     itself for a container such as a cauldron
     * @param blockFace    the clicked face
     * @param bucket       the bucket item used
     * @param itemStack    the item the player gets back
     */
    protected PlayerBucketEvent(Player player, Block blockClicked, Block block, Direction blockFace,
                                ItemStack bucket, ItemStack itemStack) {
        // Every argument is required; each null throws NullPointerException naming the parameter.
        super(player);
        this.blockClicked = Objects.requireNonNull(blockClicked, "blockClicked");
        this.block = Objects.requireNonNull(block, "block");
        this.blockFace = Objects.requireNonNull(blockFace, "blockFace");
        this.bucket = Objects.requireNonNull(bucket, "bucket");
        this.itemStack = Objects.requireNonNull(itemStack, "itemStack");
    }

    public Block getBlockClicked() {
        return this.blockClicked;
    }

    public Block getBlock() {
        return this.block;
    }

    public Direction getBlockFace() {
        return this.blockFace;
    }

    public ItemStack getBucket() {
        return this.bucket;
    }

    /**
     * The item the player gets back.
     */
    public ItemStack getItemStack() {
        return this.itemStack;
    }

    /**
     * Listeners may replace the item the player gets back; null is rejected.
     */
    public void setItemStack(ItemStack itemStack) {
        this.itemStack = Objects.requireNonNull(itemStack, "itemStack");
    }
}
