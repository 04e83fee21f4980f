// Stand-in for the vector library's integer 2D vector, written for this project from the calls the server makes.
package org.dravavex.math.vector;

/**
 * An immutable integer pair, such as a chunk's x and z.
 */
public record Vector2i(int x, int y) implements java.io.Serializable {

    public static Vector2i from(int x, int y) {
        return new Vector2i(x, y);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
