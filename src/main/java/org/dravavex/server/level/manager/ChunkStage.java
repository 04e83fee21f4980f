package org.dravavex.server.level.manager;

/**
 * Generation stages in dependency order.
 *
 * <p>{@link #LOADED} has no previous stage. Every other stage depends on the
 * stage before it.
 */
public enum ChunkStage {
    /**
     * Stages are declared in dependency order.
     */
    LOADED,
    GENERATED,
    POPULATED,
    FINISHED;

    public ChunkStage previous() {
        return switch (this) {
            // Asking for the dependency of the first stage is a programming error.
            case LOADED -> throw new IllegalStateException("Loaded stage has no dependency stage");
            case GENERATED -> LOADED;
            case POPULATED -> GENERATED;
            case FINISHED -> POPULATED;
        };
    }
}
