package org.dravavex.api.entity;

/**
 * A thrown or shot entity; {@link #getOwner()} is its shooter.
 */
public interface Projectile extends Entity {
}
