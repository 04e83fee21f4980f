package org.dravavex.api.event.entity;

/**
 * Why a potion effect is added to or removed from an entity.
 */
public enum PotionEffectCause {
    /**
     * Given by an active conduit.
     */
    CONDUIT,
    /**
     * Cleared by drinking milk.
     */
    MILK,
    /**
     * Caused by eating or drinking an item.
     */
    FOOD
}
