package org.dravavex.api.util;

import org.dravavex.math.vector.Vector3i;

/**
 * An immutable axis-aligned box with float corners; the constructor orders each pair of corners so
 * that min never exceeds max.
 */
public final class BoundingBox {

    private final float minX;
    private final float minY;
    private final float minZ;
    private final float maxX;
    private final float maxY;
    private final float maxZ;

    /**
     * Corners may come in any order: (1, 0, 0) and (0, 1, 1) give min (0, 0, 0) and max (1, 1, 1).
     */
    public BoundingBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        // Adding 0 turns -0.0 into 0.0, so boxes that differ only in the sign of zero are equal.
        this.minX = Math.min(minX, maxX) + 0f;
        this.minY = Math.min(minY, maxY) + 0f;
        this.minZ = Math.min(minZ, maxZ) + 0f;
        this.maxX = Math.max(minX, maxX) + 0f;
        this.maxY = Math.max(minY, maxY) + 0f;
        this.maxZ = Math.max(minZ, maxZ) + 0f;
    }

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMinZ() {
        return minZ;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMaxZ() {
        return maxZ;
    }

    public BoundingBox move(Vector3i offset) {
        return move(offset.getX(), offset.getY(), offset.getZ());
    }

    public BoundingBox move(float x, float y, float z) {
        // Goes through the constructor, so the result is ordered and has -0.0 turned into 0.0
        // again.
        return new BoundingBox(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    /**
     * True when the two boxes share a positive volume; boxes that only touch do not intersect.
     */
    public boolean intersects(BoundingBox other) {
        // Strict comparisons: on one axis, 0 to 1 and 1 to 2 touch but share no volume.
        return minX < other.maxX && maxX > other.minX
                && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    /**
     * Grows the box by amount on every side; a negative amount shrinks it, down to its centre at most.
     */
    public BoundingBox expand(float amount) {
        // Each side stops at the centre: on an axis from 0 to 2, expanding by -5 gives 1 to 1, a
        // flat box, never an inverted one.
        return new BoundingBox(
                Math.min(minX - amount, (minX + maxX) * 0.5f), Math.min(minY - amount, (minY + maxY) * 0.5f),
                Math.min(minZ - amount, (minZ + maxZ) * 0.5f), Math.max(maxX + amount, (minX + maxX) * 0.5f),
                Math.max(maxY + amount, (minY + maxY) * 0.5f), Math.max(maxZ + amount, (minZ + maxZ) * 0.5f)
        );
    }

    /**
     * Half-open on every axis: the min faces belong to the box, the max faces do not, so a point
     * lies in exactly one of two boxes that meet.
     */
    public boolean contains(float x, float y, float z) {
        // A box of zero size on any axis contains no point, since x >= min and x < max cannot both
        // hold.
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    @Override
    public boolean equals(Object other) {
        // Float.compare treats NaN as equal to itself, unlike ==. It would tell -0.0 from 0.0,
        // which the constructor has already merged.
        return this == other || other instanceof BoundingBox box
                && Float.compare(minX, box.minX) == 0 && Float.compare(minY, box.minY) == 0
                && Float.compare(minZ, box.minZ) == 0 && Float.compare(maxX, box.maxX) == 0
                && Float.compare(maxY, box.maxY) == 0 && Float.compare(maxZ, box.maxZ) == 0;
    }

    @Override
    public int hashCode() {
        // Float.hashCode agrees with Float.compare, so boxes that are equal hash alike.
        int hash = Float.hashCode(minX);
        hash = 31 * hash + Float.hashCode(minY);
        hash = 31 * hash + Float.hashCode(minZ);
        hash = 31 * hash + Float.hashCode(maxX);
        hash = 31 * hash + Float.hashCode(maxY);
        return 31 * hash + Float.hashCode(maxZ);
    }

    @Override
    public String toString() {
        return "BoundingBox[(" + minX + ", " + minY + ", " + minZ + ") to (" + maxX + ", " + maxY + ", " + maxZ + ")]";
    }
}
