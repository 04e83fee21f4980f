package org.dravavex.api.level.particle;

import java.util.Map;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;

/**
 * One particle effect to show.
 *
 * @param type      the effect
 * @param entity    the entity the effect follows, or null for an effect standing at its position
 * @param variables the values passed to the effect, by variable name such as
 *                  {@code variable.color}
 */
public record ParticleEmitter(ParticleEmitterType type, @Nullable Entity entity, Map<String, ParticleVariable> variables) {

    public ParticleEmitter {
        Objects.requireNonNull(type, "type");
        // Copied to an unmodifiable map, so later changes to the caller's map don't reach the
        // emitter. Map.copyOf also refuses null keys and values.
        variables = Map.copyOf(Objects.requireNonNull(variables, "variables"));
    }
}
