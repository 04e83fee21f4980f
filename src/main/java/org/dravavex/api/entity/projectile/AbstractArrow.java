package org.dravavex.api.entity.projectile;

import org.dravavex.api.entity.Projectile;

/**
 * Represents a throwable arrow.
 *
 */
public interface AbstractArrow extends Projectile {

    /**
     * Gets whether the arrow will deal critical damage on impact or not.
     *
     * @return if it's a critical damage
     */
    boolean isCritical();

    /**
     * Sets whether the arrow will deal critical damage on impact or not.
     *
     * @param critical if it is critical damage
     */
    void setCritical(boolean critical);

    /**
     * Gets the amount of damage the arrow will deal upon impact.
     *
     * @return the amount of damage the arrow will deal
     */
    float getDamage();

    /**
     * Sets the amount of damage the arrow will deal upon impact.
     *
     * @param damage the amount of damage the arrow will deal upon impact
     */
    void setDamage(float damage);

    /**
     * Gets the arrow's pierce level.
     *
     * @return pierce level
     */
    int getPierceLevel();

    /**
     * Sets the arrow's pierce level.
     *
     * @param pierceLevel pierce level
     */
    void setPierceLevel(int pierceLevel);

    /**
     * Gets the arrow's pickup status.
     *
     * @return pickup status
     */
    ArrowPickupStatus getPickupStatus();

    /**
     * Sets the arrow's pickup status.
     *
     * @param pickupStatus pickup status
     */
    void setPickupStatus(ArrowPickupStatus pickupStatus);

}
