package org.dravavex.api.entity;

import java.util.Objects;

import org.dravavex.api.util.Identifier;

/**
 * A kind of entity, such as a turtle. The constants are in {@link EntityTypes} and are compared by
 * identity.
 *
 * @param <T> the API interface entities of this type implement
 */
public final class EntityType<T extends Entity> {

    private final Identifier id;
    private final Class<T> entityClass;

    /**
     * Private; of is the only way in, and it rejects a null id or class at once, naming the
     * argument.
     */
    private EntityType(Identifier id, Class<T> entityClass) {
        this.id = id;
        this.entityClass = entityClass;
    }

    /**
     * Package-private, so only EntityTypes makes types; comparing by identity relies on one
     * instance per kind.
     */
    static <T extends Entity> EntityType<T> of(Identifier id, Class<T> entityClass) {
        return new EntityType<>(Objects.requireNonNull(id, "id"), Objects.requireNonNull(entityClass, "entityClass"));
    }

    /**
     * The entity's identifier, as the network protocol and saved levels name it.
     */
    public Identifier getId() {
        return id;
    }

    /**
     * The API interface entities of this type implement.
     */
    public Class<T> getEntityClass() {
        return entityClass;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
