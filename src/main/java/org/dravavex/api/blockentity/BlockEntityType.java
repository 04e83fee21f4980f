package org.dravavex.api.blockentity;

/**
 * A kind of block entity. The constants are in {@link BlockEntityTypes} and are compared by
 * identity.
 *
 * @param <T> the API interface entities of this type implement
 */
public final class BlockEntityType<T extends BlockEntity> {

    private final String id;
    private final Class<T> entityClass;

    /**
     * Package-private, so only BlockEntityTypes creates types; comparing by identity relies on
     * there being one instance per kind.
     */
    BlockEntityType(String id, Class<T> entityClass) {
        this.id = id;
        this.entityClass = entityClass;
    }

    /**
     * The id saved levels use for the entity, such as {@code Cauldron}.
     */
    public String getId() {
        return id;
    }

    /**
     * ITEM_FRAME and GLOW_ITEM_FRAME share ItemFrame, so this class alone does not tell the two
     * types apart.
     */
    public Class<T> getEntityClass() {
        return entityClass;
    }

    @Override
    public String toString() {
        return id;
    }
}
