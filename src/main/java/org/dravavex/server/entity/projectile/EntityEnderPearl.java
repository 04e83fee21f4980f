package org.dravavex.server.entity.projectile;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.projectile.EnderPearl;
import org.dravavex.api.level.Location;
import org.dravavex.server.block.CloudBlock;
import org.dravavex.server.entity.CloudEntity;

/**
 * A thrown ender pearl: where it hits a block, its owner is taken to it, and the pearl is gone.
 */
public class EntityEnderPearl extends EntityProjectile implements EnderPearl {

    public EntityEnderPearl(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected float getWidth() {
        return 0.25f;
    }

    @Override
    protected float getHeight() {
        return 0.25f;
    }

    @Override
    protected float getGravity() {
        return 0.03f;
    }

    @Override
    protected void onHit(CloudBlock block) {
        // The owner moves only if it is an entity that is still open and in the pearl's level.
        // Otherwise the pearl just goes.
        if (getOwner() instanceof CloudEntity owner && !owner.isClosed() && owner.getLevel() == getLevel()) {
            owner.setPosition(getPosition());
            // The fall distance from before the throw is not carried to the new place.
            owner.resetFallDistance();
        }
        // The pearl is closed whether or not anyone was moved.
        close();
    }
}
