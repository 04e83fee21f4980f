package org.dravavex.api.level.particle;

import java.util.Objects;

/**
 * One built-in particle to show, with the extra value some particles take, such as a colour.
 *
 * @param data the particle's extra value, 0 for none
 */
public record ParticleEmission(ParticleType type, int data) {

    public ParticleEmission {
        Objects.requireNonNull(type, "type");
    }

    /**
     * For particles that take no extra value.
     */
    public ParticleEmission(ParticleType type) {
        this(type, 0);
    }
}
