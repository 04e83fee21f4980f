package org.dravavex.server.entity.hostile;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.level.Location;
import org.dravavex.server.entity.EntityCreature;

/**
 * A hostile mob of the zombie kind (zombie, husk, drowned, zombie villager, zombie pigman), which a
 * conduit attacks while it is in water or rain.
 */
public class EntityHostile extends EntityCreature {

    public EntityHostile(EntityType<?> type, Location location) {
        // Every type built through this class gets the same size of 0.6 by 1.9.
        super(type, location, 0.6f, 1.9f);
    }
}
