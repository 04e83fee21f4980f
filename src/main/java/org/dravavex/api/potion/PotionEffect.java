package org.dravavex.api.potion;

import java.util.Objects;

/**
 * One potion effect with its strength and length. Immutable.
 */
public final class PotionEffect {

    private final EffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;

    /**
     * @param duration  length in ticks
     * @param amplifier strength, 0 for level I
     * @param ambient   whether the effect comes from the surroundings, such as a conduit, which
     *                  shows fainter particles
     * @param visible   whether the effect shows particles at all
     */
    public PotionEffect(EffectType type, int duration, int amplifier, boolean ambient, boolean visible) {
        this.type = Objects.requireNonNull(type, "type");
        // Not checked: duration and amplifier take any int, negative included.
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public EffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean equals(Object other) {
        // The type is compared by identity, which holds because effect types are single constants;
        // all five fields must match.
        return this == other || other instanceof PotionEffect effect && type == effect.type && duration == effect.duration
                && amplifier == effect.amplifier && ambient == effect.ambient && visible == effect.visible;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal effects hash alike.
        return Objects.hash(type, duration, amplifier, ambient, visible);
    }

    @Override
    public String toString() {
        // ambient and visible appear only when true; a 200-tick level II visible effect ends in ",
        // duration 200, amplifier 1, visible)".
        return "PotionEffect(" + type + ", duration " + duration + ", amplifier " + amplifier
                + (ambient ? ", ambient" : "") + (visible ? ", visible" : "") + ")";
    }
}
