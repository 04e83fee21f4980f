// Stand-in for the vector library's integer 3D vector, written for this project from the calls the server makes.
package org.dravavex.math.vector;

/**
 * An immutable integer position.
 */
public record Vector3i(int x, int y, int z) implements java.io.Serializable {

    public static Vector3i from(int x, int y, int z) {
        return new Vector3i(x, y, z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Vector3i add(int x, int y, int z) {
        return new Vector3i(this.x + x, this.y + y, this.z + z);
    }

    public Vector3f toFloat() {
        return new Vector3f(x, y, z);
    }
}
