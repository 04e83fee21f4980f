package org.dravavex.api.potion;

/**
 * How a potion is used.
 */
public enum PotionForm {
    /**
     * The form is kept apart from the PotionType, which holds the effects.
     */
    DRINKABLE,
    SPLASH,
    LINGERING
}
