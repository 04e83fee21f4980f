// Stand-in for the vector library's float 3D vector, written for this project from the calls the server makes.
package org.dravavex.math.vector;

/**
 * An immutable float position or motion.
 */
public record Vector3f(float x, float y, float z) implements java.io.Serializable {

    public static final Vector3f ZERO = new Vector3f(0, 0, 0);

    public static Vector3f from(float x, float y, float z) {
        return new Vector3f(x, y, z);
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

    public int getFloorX() {
        return (int) Math.floor(x);
    }

    public int getFloorZ() {
        return (int) Math.floor(z);
    }

    public Vector3f add(float x, float y, float z) {
        return new Vector3f(this.x + x, this.y + y, this.z + z);
    }

    public Vector3f add(Vector3f other) {
        return add(other.x, other.y, other.z);
    }

    public Vector3f mul(float factor) {
        return new Vector3f(x * factor, y * factor, z * factor);
    }

    public float lengthSquared() {
        return x * x + y * y + z * z;
    }

    public float distanceSquared(Vector3f other) {
        float dx = x - other.x;
        float dy = y - other.y;
        float dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Rounds every component down, so -0.5 becomes -1.
     */
    public Vector3i toInt() {
        return new Vector3i(getFloorX(), (int) Math.floor(y), getFloorZ());
    }
}
