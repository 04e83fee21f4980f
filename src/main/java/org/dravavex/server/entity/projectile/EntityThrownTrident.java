/*
 * A projectile that carries the trident item it stands for. It keeps the base projectile's
 * gravity, drag and sticking, with its own bounds of 0.25 by 0.35 blocks.
 */
package org.dravavex.server.entity.projectile;

import java.util.Objects;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;

/**
 * A thrown trident, carrying the trident item it was thrown as.
 */
public class EntityThrownTrident extends EntityProjectile {

    /**
     * Starts as the empty stack, and setTrident rejects null with a NullPointerException, so
     * getTrident never returns null.
     */
    private ItemStack trident = ItemStack.EMPTY;

    public EntityThrownTrident(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected float getWidth() {
        return 0.25f;
    }

    @Override
    protected float getHeight() {
        return 0.35f;
    }

    public ItemStack getTrident() {
        return trident;
    }

    public void setTrident(ItemStack trident) {
        this.trident = Objects.requireNonNull(trident, "trident");
    }
}
