package org.dravavex.api.event.block;

/**
 * Represents the various different causes for a block to start burning
 *
 */
public enum BlockIgniteCause {

    /**
     * Block catching fire due to the explosion of another block
     */
    EXPLOSION,
    /**
     * Block catching fire due to a player throwing a fireball
     */
    FIREBALL,
    /**
     * Block catching fire due to a player interaction with flint and steel
     */
    FLINT_AND_STEEL,
    /**
     * Block catching fire due to a player interacting with lava
     */
    LAVA,
    /**
     * Block catching fire as the result of {@link org.dravavex.api.entity.weather.LightningStrike}
     */
    LIGHTNING,
    /**
     * Block catching fire due to requirements of spread.
     */
    SPREAD
}
