package org.dravavex.api.level;

/**
 * The difficulty levels, in the order of their ids.
 */
public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD;

    public int getId() {
        // Ids are the ordinals, so reordering the constants changes every id.
        return ordinal();
    }

    public static Difficulty fromId(int id) {
        if (id < 0 || id >= values().length) {
            throw new IllegalArgumentException("Unknown difficulty id: " + id);
        }
        return values()[id];
    }
}
