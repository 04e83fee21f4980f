package org.dravavex.api.level.particle;

import org.dravavex.api.util.Identifier;

/**
 * A particle effect defined by the client's resources, such as the swirl over a potion cauldron.
 * The constants are in {@link ParticleEmitterTypes} and are compared by identity.
 */
public final class ParticleEmitterType {

    private final Identifier id;

    /**
     * Package-private, so effects come only from ParticleEmitterTypes and identity comparison
     * holds.
     */
    ParticleEmitterType(Identifier id) {
        this.id = id;
    }

    /**
     * The effect's identifier in the client's resources.
     */
    public Identifier getId() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
