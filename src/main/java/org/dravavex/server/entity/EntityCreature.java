package org.dravavex.server.entity;

import org.dravavex.api.entity.Creature;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.level.Location;

/**
 * A mob of a type with no behaviour of its own, such as a bat: it only has its size, health and
 * movement.
 */
public class EntityCreature extends EntityLiving implements Creature {

    private final float width;
    private final float height;

    /**
     * The size is fixed here and never changes afterwards.
     */
    public EntityCreature(EntityType<?> type, Location location, float width, float height) {
        super(type, location);
        this.width = width;
        this.height = height;
    }

    @Override
    protected float getWidth() {
        return width;
    }

    @Override
    protected float getHeight() {
        return height;
    }
}
