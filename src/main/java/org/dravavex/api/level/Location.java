/*
 * Holds an immutable point and facing within a level, stored as floats together with a level that
 * may not be null. All three factory methods lead into the one private constructor, which is where
 * the level's null check happens. Two locations are equal only when they share the same level
 * instance and their coordinates and angles are equal.
 */
package org.dravavex.api.level;

import java.util.Objects;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

/**
 * A position with a facing, in a level.
 */
public final class Location {

    private final float x;
    private final float y;
    private final float z;
    private final float yaw;
    private final float pitch;
    private final Level level;

    private Location(float x, float y, float z, float yaw, float pitch, Level level) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.level = Objects.requireNonNull(level, "level");
    }

    public static Location from(float x, float y, float z, float yaw, float pitch, Level level) {
        return new Location(x, y, z, yaw, pitch, level);
    }

    public static Location from(Vector3f position, float yaw, float pitch, Level level) {
        return new Location(position.getX(), position.getY(), position.getZ(), yaw, pitch, level);
    }

    /**
     * The location at the given block's lower corner, facing south with level pitch.
     */
    public static Location from(Vector3i position, Level level) {
        // Block coordinates convert to float exactly up to 16777216 in magnitude. Past that they
        // round, so 16777217 is stored as 16777216.
        return new Location(position.getX(), position.getY(), position.getZ(), 0, 0, level);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public boolean equals(Object other) {
        // The level is compared by identity rather than by id, and the floats are compared with
        // ==.
        return this == other || other instanceof Location location && x == location.x && y == location.y
                && z == location.z && yaw == location.yaw && pitch == location.pitch && level == location.level;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z, yaw, pitch, level);
    }

    @Override
    public String toString() {
        // Shows the level by its id rather than by its own string form.
        return "Location(" + level.getId() + ", " + x + ", " + y + ", " + z + ", yaw " + yaw + ", pitch " + pitch + ")";
    }
}
