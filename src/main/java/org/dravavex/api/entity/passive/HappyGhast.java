package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Creature;
import org.dravavex.api.entity.EntityAgeable;

/**
 * A Happy Ghast, a creature that flies up to four players.
 *
 */
public interface HappyGhast extends Creature, EntityAgeable {
    /**
     * @return Age of this entity
     */
    int getAge();

    /**
     * @param age The age that is being set
     */
    void setAge(int age);
}
