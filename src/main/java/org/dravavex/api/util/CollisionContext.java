package org.dravavex.api.util;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;

/**
 * Who a collision shape is asked for: an entity, or nobody in particular. Some blocks collide
 * differently with different entities.
 */
public final class CollisionContext {

    /**
     * The one shared empty context; empty() always returns it.
     */
    private static final CollisionContext EMPTY = new CollisionContext(null);

    private final @Nullable Entity entity;

    private CollisionContext(@Nullable Entity entity) {
        this.entity = entity;
    }

    /**
     * The context of no entity.
     */
    public static CollisionContext empty() {
        return EMPTY;
    }

    public static CollisionContext of(Entity entity) {
        // Rejects null, so EMPTY is the only context without an entity and isEmpty means exactly
        // that context.
        return new CollisionContext(Objects.requireNonNull(entity, "entity"));
    }

    /**
     * The entity, or null for the empty context.
     */
    public @Nullable Entity getEntity() {
        return entity;
    }

    public boolean isEmpty() {
        return entity == null;
    }

    @Override
    public String toString() {
        return entity == null ? "CollisionContext(empty)" : "CollisionContext(" + entity + ")";
    }
}
