/*
 * Declares the built-in particles as constants, each holding its lower-case client name. Particle
 * types are compared by identity, so code that shows a particle passes one of these instances.
 */
package org.dravavex.api.level.particle;

/**
 * The built-in particles the server shows.
 */
public final class ParticleTypes {

    public static final ParticleType BUBBLE = new ParticleType("bubble");
    public static final ParticleType STALACTITE_DRIP_LAVA = new ParticleType("stalactite_drip_lava");
    public static final ParticleType STALACTITE_DRIP_WATER = new ParticleType("stalactite_drip_water");
    public static final ParticleType VILLAGER_HAPPY = new ParticleType("villager_happy");
    public static final ParticleType WATER_SPLASH = new ParticleType("water_splash");

    private ParticleTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
