package org.dravavex.server.level;

/**
 * Stages of the End dragon respawn sequence.
 */
public enum EndDragonRespawnStage {
    /**
     * Stages are listed in the order the sequence moves through them.
     */
    START,
    PREPARING_TO_SUMMON_PILLARS,
    SUMMONING_PILLARS,
    SUMMONING_DRAGON,
    END
}
