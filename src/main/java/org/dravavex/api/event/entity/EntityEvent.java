/*
 * Holds the one entity each entity event is about, set at construction and never null afterwards.
 */
package org.dravavex.api.event.entity;

import java.util.Objects;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.Event;

/**
 * An event about one entity.
 */
public abstract class EntityEvent extends Event {

    private final Entity entity;

    protected EntityEvent(Entity entity) {
        // A null entity throws NullPointerException naming "entity", before any subclass
        // constructor checks its own arguments.
        this.entity = Objects.requireNonNull(entity, "entity");
    }

    public Entity getEntity() {
        return this.entity;
    }
}
