package org.dravavex.api.player;

/**
 * Something a player may or may not do; the game mode sets them.
 */
public enum Ability {
    /**
     * Place blocks and change them by using them.
     */
    BUILD,
    /**
     * Break blocks.
     */
    MINE,
    /**
     * Take no damage.
     */
    INVULNERABLE,
    /**
     * Given by the creative and spectator modes, see Abilities.of.
     */
    MAY_FLY,
    /**
     * Place blocks without using up items and break them at once.
     */
    INSTABUILD
}
