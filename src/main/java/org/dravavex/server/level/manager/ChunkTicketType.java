package org.dravavex.server.level.manager;

/**
 * Kinds of chunk tickets.
 */
public enum ChunkTicketType {
    /**
     * Tells apart why a chunk is being kept loaded.
     */
    CHUNK_LOAD,
    GENERATION_DEPENDENCY,
    PLAYER_VIEW
}
