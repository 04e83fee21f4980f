package org.dravavex.api.entity.projectile;

/**
 * What a fishing hook is doing.
 */
public enum FishingHookState {
    /**
     * Flying or lying somewhere other than in water.
     */
    FLYING,
    /**
     * Attached to an entity.
     */
    HOOKED_IN_ENTITY,
    /**
     * Floating in water, waiting for a bite.
     */
    BOBBING
}
