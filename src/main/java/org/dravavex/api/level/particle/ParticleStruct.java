package org.dravavex.api.level.particle;

import java.util.Map;
import java.util.Objects;

/**
 * Named values passed to a particle effect as one value, such as the r, g, b and a of a colour.
 */
public record ParticleStruct(Map<String, ParticleVariable> members) implements ParticleVariable {

    public ParticleStruct {
        // Copied unmodifiable; Map.copyOf refuses null names and null members.
        members = Map.copyOf(Objects.requireNonNull(members, "members"));
    }
}
