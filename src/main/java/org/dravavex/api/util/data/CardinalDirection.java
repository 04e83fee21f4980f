package org.dravavex.api.util.data;

import org.dravavex.api.util.Direction;

/**
 * A horizontal facing in the game's order: the ordinal times 90 degrees is the yaw that faces it,
 * south being 0.
 */
public enum CardinalDirection {
    /**
     * The order is load-bearing: SOUTH is yaw 0, WEST 90, NORTH 180 and EAST 270, so reordering
     * turns every facing.
     */
    SOUTH(Direction.SOUTH),
    WEST(Direction.WEST),
    NORTH(Direction.NORTH),
    EAST(Direction.EAST);

    private final Direction direction;

    CardinalDirection(Direction direction) {
        this.direction = direction;
    }

    public Direction toDirection() {
        return direction;
    }
}
