package org.dravavex.api.level.particle;

/**
 * A value passed to a particle effect: a number or a struct of named values.
 */
public sealed interface ParticleVariable permits ParticleNumber, ParticleStruct {
}
