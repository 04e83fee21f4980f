/*
 * Orders generation stages so isAtLeast compares them by declaration order.
 */
package org.dravavex.server.level.chunk;

public enum ChunkGenerationStatus {
    NEW,

    GENERATED,

    POPULATED,

    FINISHED;

    public boolean isAtLeast(ChunkGenerationStatus status) {
        return compareTo(status) >= 0;
    }
}
