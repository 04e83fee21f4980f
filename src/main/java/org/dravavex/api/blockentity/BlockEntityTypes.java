/*
 * Holds one shared instance per block entity type. The BlockEntityType constructor is
 * package-private, so types can only be created inside this package.
 */
package org.dravavex.api.blockentity;

/**
 * The block entity types.
 */
public final class BlockEntityTypes {

    public static final BlockEntityType<Cauldron> CAULDRON = new BlockEntityType<>("Cauldron", Cauldron.class);
    public static final BlockEntityType<Conduit> CONDUIT = new BlockEntityType<>("Conduit", Conduit.class);
    public static final BlockEntityType<ItemFrame> ITEM_FRAME = new BlockEntityType<>("ItemFrame", ItemFrame.class);
    /**
     * Shares ItemFrame.class with ITEM_FRAME, so tell the two apart by identity or id.
     */
    public static final BlockEntityType<ItemFrame> GLOW_ITEM_FRAME = new BlockEntityType<>("GlowItemFrame", ItemFrame.class);

    private BlockEntityTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
