package org.dravavex.api.entity.projectile;

/**
 * Who may pick up a stuck arrow.
 */
public enum ArrowPickupStatus {
    DISALLOWED,
    ALLOWED,
    /**
     * Only creative-mode players may pick the arrow up.
     */
    CREATIVE_ONLY
}
