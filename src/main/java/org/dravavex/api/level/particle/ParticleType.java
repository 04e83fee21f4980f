package org.dravavex.api.level.particle;

/**
 * A built-in particle the client can show at a point. The constants are in {@link ParticleTypes}
 * and are compared by identity.
 */
public final class ParticleType {

    private final String name;

    /**
     * Package-private: only this package makes particles, one instance each, as identity
     * comparison needs.
     */
    ParticleType(String name) {
        this.name = name;
    }

    /**
     * The particle's name: the constant's name in lower case, such as {@code water_splash}.
     */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
