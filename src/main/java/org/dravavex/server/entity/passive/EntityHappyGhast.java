package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.HappyGhast;
import org.dravavex.api.level.Location;
import org.dravavex.server.entity.EntityAgeableCreature;

/**
 * A happy ghast, or a ghastling while its age is negative. It flies, so gravity does not pull it.
 */
public class EntityHappyGhast extends EntityAgeableCreature implements HappyGhast {

    public EntityHappyGhast(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected float getAdultWidth() {
        return 4;
    }

    @Override
    protected float getAdultHeight() {
        return 4;
    }

    @Override
    protected float getBabyScale() {
        // Taken with the adult size of 4, a ghastling measures 4 × 0.2375 = 0.95 blocks each way.
        return 0.2375f;
    }

    @Override
    protected float getGravity() {
        // With no gravity it stays aloft, and only the drag below slows its motion.
        return 0;
    }

    @Override
    protected float getDrag() {
        return 0.91f;
    }
}
