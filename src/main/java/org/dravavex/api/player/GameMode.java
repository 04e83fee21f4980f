package org.dravavex.api.player;

/**
 * The game modes, with the id the game's settings use for each.
 */
public enum GameMode {
    /**
     * Do not reorder: the ordinal is the id, so SURVIVAL is 0 and SPECTATOR 3.
     */
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    public int getVanillaId() {
        return ordinal();
    }

    public static GameMode from(int vanillaId) {
        if (vanillaId < 0 || vanillaId >= values().length) {
            throw new IllegalArgumentException("Unknown game mode id: " + vanillaId);
        }
        return values()[vanillaId];
    }
}
