package org.dravavex.api.event.entity;

/**
 * Why a creature spawns.
 */
public enum CreatureSpawnReason {
    /**
     * Hatched from an egg block, such as frogspawn or turtle eggs.
     */
    EGG,
    /**
     * A dried ghast soaked up enough water.
     */
    REHYDRATION
}
