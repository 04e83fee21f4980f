/*
 * Writes a location as its level ID plus x, y, z, yaw and pitch floats, and rebuilds one by
 * resolving the level ID to a live level. Encoding rejects non-finite values. Decoding reads each
 * number through ConfigurationNumbers.floatValue, so strings, NaN and numbers outside the float
 * range fail.
 */
package org.dravavex.server.configuration.codec;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.dravavex.api.configuration.ConfigurationCodec;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.Location;

/**
 * Persists a live level reference by level ID together with position and rotation.
 */
public class LocationConfigurationCodec implements ConfigurationCodec<Location> {
    private final Function<String, ? extends Level> resolver;

    public LocationConfigurationCodec(Function<String, ? extends Level> resolver) {
        this.resolver = Objects.requireNonNull(resolver, "resolver");
    }

    @Override
    public Map<String, Object> encode(Location value) {
        // Map.of forbids null values, so a null level ID makes encode throw NullPointerException.
        return Map.of("level", value.getLevel().getId(),
                "x", finite(value.getX()), "y", finite(value.getY()), "z", finite(value.getZ()),
                "yaw", finite(value.getYaw()), "pitch", finite(value.getPitch()));
    }

    @Override
    public Location decode(Map<String, Object> values) {
        if (!(values.get("level") instanceof String id)) {
            throw new IllegalArgumentException("Location requires a level ID");
        }
        Level level = resolver.apply(id);
        // A null from the resolver ends decoding with the level ID in the message.
        if (level == null) {
            throw new IllegalArgumentException("Location level is unavailable: " + id);
        }
        // Each key doubles as the error path, so a missing "yaw" reports "yaw must be a number:
        // null".
        return Location.from(number(values, "x"), number(values, "y"), number(values, "z"),
                number(values, "yaw"), number(values, "pitch"), level);
    }

    private static float number(Map<String, Object> values, String key) {
        return ConfigurationNumbers.floatValue(values.get(key), key);
    }

    private static float finite(float value) {
        if (!Float.isFinite(value)) {
            throw new IllegalArgumentException("Location coordinates and rotation must be finite");
        }
        return value;
    }
}
