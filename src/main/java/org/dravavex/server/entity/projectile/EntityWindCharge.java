package org.dravavex.server.entity.projectile;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.projectile.WindChargeProjectile;
import org.dravavex.api.level.Location;
import org.dravavex.server.block.CloudBlock;

/**
 * A wind charge: it flies straight, unslowed, and bursts where it hits a block.
 */
public class EntityWindCharge extends EntityProjectile implements WindChargeProjectile {

    public EntityWindCharge(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected float getWidth() {
        return 0.3125f;
    }

    @Override
    protected float getHeight() {
        return 0.3125f;
    }

    @Override
    protected float getGravity() {
        // Zero gravity and a drag of 1 keep the launch motion unchanged while the charge flies.
        return 0;
    }

    @Override
    protected float getDrag() {
        return 1;
    }

    @Override
    protected void onHit(CloudBlock block) {
        // Bursting closes the charge, so it never sticks in the block as the default onHit would.
        explode();
    }

    /**
     * Bursts, which ends the charge.
     */
    @Override
    public void explode() {
        close();
    }
}
