/*
 * Gives each chunk task priority a sort order in steps of ten, from BLOCKING at 0 to LOW at 30.
 */
package org.dravavex.server.level.manager;

import lombok.Getter;

/**
 * Priority of queued chunk tasks.
 */
public enum ChunkTaskPriority {
    BLOCKING(0),
    HIGH(10),
    NORMAL(20),
    LOW(30);

    @Getter
    private final int sortOrder;

    ChunkTaskPriority(final int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
