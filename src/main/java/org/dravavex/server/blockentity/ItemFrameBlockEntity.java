package org.dravavex.server.blockentity;

import java.util.Objects;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.ItemFrame;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.item.ItemUtils;

/**
 * The block entity of an item frame or glow item frame: the displayed item, its rotation, the
 * chance it drops and whether the frame is fixed. Stored and shown to the players as {@code Item}
 * (absent when empty), {@code ItemRotation} (in degrees, 45 per step) and {@code ItemDropChance};
 * the fixed flag is stored as {@code Fixed} only.
 */
public class ItemFrameBlockEntity extends BaseBlockEntity implements ItemFrame {

    private static final float DEGREES_PER_STEP = 45f;

    private ItemStack item = ItemStack.EMPTY;
    private int itemRotation;
    private float itemDropChance = 1f;
    private boolean fixed;

    public ItemFrameBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        super(type, chunk, position);
    }

    @Override
    public boolean isFixed() {
        return fixed;
    }

    @Override
    public ItemStack getItem() {
        return item;
    }

    /**
     * Shows the item, one of the stack; an empty item also resets the rotation.
     */
    @Override
    public void setItem(ItemStack item) {
        Objects.requireNonNull(item, "item");
        // Any empty stack is stored as ItemStack.EMPTY; a stack of five is shown as one.
        this.item = item.isEmpty() ? ItemStack.EMPTY : item.withCount(1);
        if (this.item.isEmpty()) {
            itemRotation = 0;
        }
        changed();
    }

    @Override
    public int getItemRotation() {
        return itemRotation;
    }

    /**
     * Sets the rotation in eighth turns; values outside 0 to 7 wrap around.
     */
    @Override
    public void setItemRotation(int rotation) {
        // Keeps the low three bits: 9 becomes 1, and -1 becomes 7.
        this.itemRotation = rotation & 7;
        changed();
    }

    @Override
    public float getItemDropChance() {
        return itemDropChance;
    }

    /**
     * The facing of the frame block at the position; UP once the frame is gone.
     */
    @Override
    public Direction getFacing() {
        BlockState state = getLevel().getBlockState(getPosition());
        return isValid() ? state.ensureTrait(BlockTraits.FACING_DIRECTION) : Direction.UP;
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    protected void saveClientData(NbtMapBuilder tag) {
        if (!item.isEmpty()) {
            tag.putCompound("Item", ItemUtils.serializeItem(item));
        }
        // Steps are written in degrees: step 3 is 135.
        tag.putFloat("ItemRotation", itemRotation * DEGREES_PER_STEP);
        tag.putFloat("ItemDropChance", itemDropChance);
    }

    @Override
    public void saveAdditionalData(NbtMapBuilder tag) {
        // The base data is written first, then the flag.
        super.saveAdditionalData(tag);
        // The flag is written only when set, so an unfixed frame carries no Fixed key.
        if (fixed) {
            tag.putBoolean("Fixed", true);
        }
    }

    /**
     * A missing drop chance reads as 1; a rotation in degrees is rounded to the nearest step.
     */
    @Override
    public void loadAdditionalData(NbtMap tag) {
        item = tag.containsKey("Item") ? ItemUtils.deserializeItem(tag.getCompound("Item")) : ItemStack.EMPTY;
        // Degrees round to the nearest step and wrap: 100 gives 2, 337.5 rounds to 8 and wraps to
        // 0, and -45 gives 7.
        itemRotation = Math.round(tag.getFloat("ItemRotation") / DEGREES_PER_STEP) & 7;
        // A stored chance outside 0 to 1 is clamped into that range.
        itemDropChance = tag.containsKey("ItemDropChance") ? Math.clamp(tag.getFloat("ItemDropChance"), 0f, 1f) : 1f;
        fixed = tag.getBoolean("Fixed");
    }

    /**
     * Every change is saved with the chunk and resent to the players.
     */
    private void changed() {
        setDirty();
        spawnToAll();
    }
}
