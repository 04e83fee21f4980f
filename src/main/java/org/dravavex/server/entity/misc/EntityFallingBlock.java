/*
 * Moves a block as an entity that falls and turns back into a block where it lands. The block
 * state, sounds and damage given to the setters are read only at landing. The tick records the
 * starting height once, lets the superclass move the entity, and lands it on the first tick it is
 * on the ground. Landing closes the entity and hurts living entities in its box by the height
 * fallen. It then places the block, or plays the break sound and drops the block's item.
 */
package org.dravavex.server.entity.misc;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.Living;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.entity.misc.FallingBlock;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.CloudBlock;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * A block falling as an entity. Where it lands it becomes its block again, if that cell can be
 * replaced and the block can stand there; otherwise it drops as its item. It may hurt the living
 * entities it lands on.
 */
public class EntityFallingBlock extends CloudEntity implements FallingBlock {

    private BlockState blockState = BlockStates.AIR;
    private @Nullable SoundType landSound;
    private @Nullable SoundType breakSound;
    private float damagePerBlock;
    private int maxDamage;
    /**
     * NaN means the start is not recorded yet, so the fall is measured from where the entity was
     * on its first tick, not where it was created.
     */
    private double startY = Double.NaN;

    public EntityFallingBlock(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected float getWidth() {
        return 0.98f;
    }

    @Override
    protected float getHeight() {
        return 0.98f;
    }

    @Override
    protected float getGravity() {
        return 0.04f;
    }

    @Override
    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = Objects.requireNonNull(blockState, "blockState");
    }

    /**
     * The sounds played when the block is placed where it lands, and when it breaks there instead.
     */
    public void setSounds(@Nullable SoundType landSound, @Nullable SoundType breakSound) {
        this.landSound = landSound;
        this.breakSound = breakSound;
    }

    /**
     * Living entities it lands on take the damage for each block fallen past the first, at most
     * the maximum.
     */
    public void setHurtsEntities(float damagePerBlock, int maxDamage) {
        this.damagePerBlock = damagePerBlock;
        this.maxDamage = maxDamage;
    }

    @Override
    public void tick() {
        // Taken before super.tick so the first move is counted in the fall.
        if (Double.isNaN(startY)) {
            startY = getY();
        }
        super.tick();
        if (!isClosed() && isOnGround()) {
            land();
        }
    }

    private void land() {
        // Closing first makes later ticks skip landing, so each path through here lands the entity
        // just once.
        close();
        hurtEntities((float) (startY - getY()));
        // The small offset puts a y just below a whole number into the cell above: 63.99995
        // becomes 64.00005, which floors to 64.
        Vector3i cell = Vector3i.from(floor(getX()), floor(getY() + 1.0E-4), floor(getZ()));
        // An air block still hurts entities but places nothing and drops nothing.
        if (blockState == BlockStates.AIR) {
            return;
        }
        CloudBlock target = getLevel().getBlock(cell);
        CloudBlock placed = new CloudBlock(getLevel(), cell, blockState, target.getSecondaryState());
        // The placed block carries the target's secondary state, so the survival check sees the
        // cell as it would be; the level is changed only when both checks pass.
        if (target.getState().isReplaceable() && placed.requireComponent(BlockComponents.CAN_SURVIVE).execute(placed)
                && getLevel().setBlockState(cell, blockState)) {
            if (landSound != null) {
                getLevel().playSound(cell, landSound);
            }
            return;
        }
        if (breakSound != null) {
            getLevel().playSound(cell, breakSound);
        }
        ItemType item = CloudItemRegistry.get().getBlockItem(blockState.getType());
        if (item != null && getLevel().getGameRules().get(GameRules.DO_ENTITY_DROPS)) {
            getLevel().dropItem(getPosition(), ItemStack.from(item));
        }
    }

    private void hurtEntities(float fallen) {
        // For example, falling 5.5 gives ceil(4.5) = 5 blocks, and 2 damage per block gives 10,
        // capped at maxDamage; a fall of 1 or less gives no damage.
        int blocks = (int) Math.ceil(fallen - 1);
        if (damagePerBlock <= 0 || blocks <= 0) {
            return;
        }
        float damage = Math.min((float) Math.floor(blocks * damagePerBlock), maxDamage);
        DamageSource source = DamageSource.builder(DamageTypes.FALLING_BLOCK).build();
        for (Entity entity : getLevel().getNearbyEntities(getBoundingBox())) {
            if (entity != this && entity instanceof Living living) {
                living.damage(damage, source);
            }
        }
    }
}
