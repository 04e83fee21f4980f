package org.dravavex.api.event.entity;

import java.util.Objects;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.Cancellable;

/**
 * Cancellable event for a creature about to spawn; a cancelled creature is not added to the level.
 */
public class CreatureSpawnEvent extends EntityEvent implements Cancellable {

    private final CreatureSpawnReason reason;

    /**
     * Throws NullPointerException for a null entity or reason; EntityEvent checks the entity
     * first.
     */
    public CreatureSpawnEvent(Entity entity, CreatureSpawnReason reason) {
        super(entity);
        this.reason = Objects.requireNonNull(reason, "reason");
    }

    public CreatureSpawnReason getReason() {
        return this.reason;
    }
}
