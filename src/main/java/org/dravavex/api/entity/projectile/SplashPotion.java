/*
 * Projectile subtype exposing a potion type that callers can both read and replace.
 */
package org.dravavex.api.entity.projectile;

import org.dravavex.api.entity.Projectile;
import org.dravavex.api.potion.PotionType;

/**
 * Represents a thrown splash potion.
 */
public interface SplashPotion extends Projectile {

    PotionType getPotionType();

    void setPotionType(PotionType potionType);
}
