package org.dravavex.api.level.particle;

/**
 * A number passed to a particle effect.
 */
public record ParticleNumber(float value) implements ParticleVariable {
}
