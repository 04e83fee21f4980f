/*
 * Holds the potion effect types as constants, each with its namespaced id and particle colour as
 * 0xRRGGBB.
 */
package org.dravavex.api.potion;

import org.dravavex.api.util.Identifier;

/**
 * The potion effect types.
 */
public final class EffectTypes {

    public static final EffectType BAD_OMEN = new EffectType(Identifier.parse("minecraft:bad_omen"), 0x0B6138);
    public static final EffectType CONDUIT_POWER = new EffectType(Identifier.parse("minecraft:conduit_power"), 0x1DC2D1);

    /**
     * Throws so no instance is ever made.
     */
    private EffectTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
