package org.dravavex.api.entity;

import org.dravavex.api.entity.damage.DamageSource;

/**
 * An entity with health.
 */
public interface Living extends Entity {

    /**
     * Separate from isClosed, which tells whether the entity left its level.
     */
    boolean isAlive();

    /**
     * Deals damage to the entity.
     *
     * @return whether the damage took effect
     */
    boolean damage(float amount, DamageSource source);
}
