package org.dravavex.api.entity.projectile;

/**
 * Represents a wind charge projectile created by the Breeze mob.
 *
 */
public interface BreezeWindChargeProjectile extends AbstractWindCharge {

}
