/*
 * An ageable creature with 30 maximum health and adult bounds of 1.2 by 0.4 blocks. It also keeps
 * a home location, which starts as the location it was constructed at and can be replaced through
 * setHome.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.Turtle;
import org.dravavex.api.level.Location;
import org.dravavex.server.entity.EntityAgeableCreature;

/**
 * A turtle, with the home it was hatched at; it starts out where it spawned.
 */
public class EntityTurtle extends EntityAgeableCreature implements Turtle {

    private Location home;

    public EntityTurtle(EntityType<?> type, Location location) {
        super(type, location);
        setMaxHealth(30);
        // Until setHome is called, getHome returns the very Location this turtle was constructed
        // with.
        home = location;
    }

    @Override
    protected float getAdultWidth() {
        return 1.2f;
    }

    @Override
    protected float getAdultHeight() {
        return 0.4f;
    }

    @Override
    protected float getBabyScale() {
        return 0.3f;
    }

    @Override
    public Location getHome() {
        return home;
    }

    @Override
    public void setHome(Location location) {
        // No check is made here, so whatever is passed, null included, is what getHome returns
        // afterwards.
        this.home = location;
    }
}
