/*
 * Models the six block faces as unit offsets along one axis, with lookups for the opposite face,
 * clockwise and counter-clockwise turns in the horizontal plane, and a quarter-turn index for
 * horizontal faces; Plane groups the horizontal faces for iteration and random choice.
 */
package org.dravavex.api.util;

import java.util.Iterator;
import java.util.List;
import java.util.random.RandomGenerator;

import org.dravavex.math.vector.Vector3i;

/**
 * The six faces of a block.
 */
public enum Direction {
    /**
     * Arguments are the x, y and z step, the axis, and the horizontal index, which is -1 for both
     * vertical faces.
     */
    DOWN(0, -1, 0, Axis.Y, -1),
    UP(0, 1, 0, Axis.Y, -1),
    NORTH(0, 0, -1, Axis.Z, 2),
    SOUTH(0, 0, 1, Axis.Z, 0),
    WEST(-1, 0, 0, Axis.X, 1),
    EAST(1, 0, 0, Axis.X, 3);

    private final int x;
    private final int y;
    private final int z;
    private final Axis axis;
    private final int horizontalIndex;

    Direction(int x, int y, int z, Axis axis, int horizontalIndex) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.axis = axis;
        this.horizontalIndex = horizontalIndex;
    }

    public Direction getOpposite() {
        // Each face maps to the one with negated offsets on the same axis.
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /**
     * The position one step from the given one in this direction.
     */
    public Vector3i relative(Vector3i position) {
        // For example NORTH moves (5, 64, 5) to (5, 64, 4), since it steps -1 on z.
        return position.add(x, y, z);
    }

    public Axis getAxis() {
        return axis;
    }

    /**
     * The next horizontal direction clockwise seen from above; vertical directions stay.
     */
    public Direction rotateClockwise() {
        // For horizontal faces this adds one to the horizontal index modulo 4: SOUTH 0 becomes
        // WEST 1, and EAST 3 wraps to SOUTH 0.
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> this;
        };
    }

    public Direction rotateCounterClockwise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> this;
        };
    }

    /**
     * South 0, west 1, north 2, east 3, turning clockwise in quarter turns; -1 for up and down.
     */
    public int getHorizontalIndex() {
        return horizontalIndex;
    }

    public enum Axis {
        X,
        Y,
        Z;

        public boolean isHorizontal() {
            return this != Y;
        }
    }

    /**
     * A set of directions lying in one plane.
     */
    public enum Plane implements Iterable<Direction> {
        /**
         * The faces run clockwise from north, and random draws nextInt(4), so with a uniform
         * generator each face has the same chance.
         */
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;

        Plane(List<Direction> faces) {
            this.faces = faces;
        }

        public Direction random(RandomGenerator random) {
            return faces.get(random.nextInt(faces.size()));
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
