/*
 * A living entity with fixed bounds of 0.4 by 0.3 blocks and a maximum health of 6, set once in
 * its constructor.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.Tadpole;
import org.dravavex.api.level.Location;
import org.dravavex.server.entity.EntityLiving;

/**
 * A tadpole, hatched from frogspawn.
 */
public class EntityTadpole extends EntityLiving implements Tadpole {

    public EntityTadpole(EntityType<?> type, Location location) {
        super(type, location);
        setMaxHealth(6);
    }

    @Override
    protected float getWidth() {
        return 0.4f;
    }

    @Override
    protected float getHeight() {
        return 0.3f;
    }
}
