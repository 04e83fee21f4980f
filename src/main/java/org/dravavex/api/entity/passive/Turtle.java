package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Creature;
import org.dravavex.api.entity.EntityAgeable;
import org.dravavex.api.level.Location;

/**
 * Represents a turtle that ages and keeps a home location, set through setHome.
 */
public interface Turtle extends Creature, EntityAgeable {
    /**
     * @return Age of this entity
     */
    int getAge();

    /**
     * @param age The age that is being set
     */
    void setAge(int age);

    /**
     * @return Home of this entity
     */
    Location getHome();

    /**
     * @param location The home location from where this entity begin living
     */
    void setHome(Location location);
}
