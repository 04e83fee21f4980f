package org.dravavex.api.entity.projectile;

import org.dravavex.api.entity.Projectile;

/**
 * A thrown ender pearl, which teleports its owner where it lands.
 */
public interface EnderPearl extends Projectile {
}
