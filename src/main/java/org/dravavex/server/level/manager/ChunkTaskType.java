package org.dravavex.server.level.manager;

import lombok.Getter;

/**
 * Type of queued chunk task.
 */
@Getter
public enum ChunkTaskType {
    /**
     * Reading and generating lock only their own chunk; populating and finishing also lock
     * neighbours one chunk away.
     */
    READ(0),
    GENERATE(0),
    POPULATE(1),
    FINISH(1);

    /**
     * The exclusive radius of this task in chunks.
     */
    private final int exclusiveRadius;

    ChunkTaskType(final int exclusiveRadius) {
        this.exclusiveRadius = exclusiveRadius;
    }
}
