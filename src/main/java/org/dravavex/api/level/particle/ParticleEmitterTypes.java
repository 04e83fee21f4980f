package org.dravavex.api.level.particle;

import org.dravavex.api.util.Identifier;

/**
 * The particle effects the server shows.
 */
public final class ParticleEmitterTypes {

    /**
     * The swirl over a cauldron holding a potion; takes {@code variable.particlecount} and
     * {@code variable.color} (a struct of r, g, b, a from 0 to 1).
     */
    public static final ParticleEmitterType CAULDRON_SPELL_EMITTER =
            new ParticleEmitterType(Identifier.parse("minecraft:cauldron_spell_emitter"));

    /**
     * Throws so that no instance exists, even one made through reflection; the class only holds
     * effect constants.
     */
    private ParticleEmitterTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
