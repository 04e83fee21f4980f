package org.dravavex.api.entity.projectile;

import org.dravavex.api.entity.Projectile;

/**
 * Represents a wind charge projectile.
 *
 */
public interface AbstractWindCharge extends Projectile {

    /**
     * Triggers this wind charge's explosion; subinterfaces add no further members.
     */
    void explode();
}
