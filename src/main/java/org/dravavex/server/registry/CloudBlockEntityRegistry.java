/*
 * Maps each block entity type to a factory and to the block types that may carry it, and builds
 * block entities either fresh for a placed block or from stored NBT while a chunk loads. One
 * eagerly built instance registers four types in its constructor and indexes them both by type
 * object and by string id, so a stored tag's "id" can be turned back into a type. The creation
 * paths share registration(), which throws for a type never registered. load() checks the id and
 * position first and returns null instead of throwing.
 */
package org.dravavex.server.registry;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.blockentity.BaseBlockEntity;
import org.dravavex.server.blockentity.CauldronBlockEntity;
import org.dravavex.server.blockentity.ConduitBlockEntity;
import org.dravavex.server.blockentity.ItemFrameBlockEntity;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.chunk.CloudChunk;

/**
 * The block entity types: how each is made, and which block types it belongs to.
 */
@Log4j2
public final class CloudBlockEntityRegistry {

    private static final CloudBlockEntityRegistry INSTANCE = new CloudBlockEntityRegistry();

    /**
     * Keyed by identity, so lookups only match the exact type objects that were passed to
     * register.
     */
    private final Map<BlockEntityType<?>, Registration> registrations = new IdentityHashMap<>();
    /**
     * Used only by load() to resolve the stored "id" string; a later registration with the same id
     * would replace the earlier one here.
     */
    private final Map<String, BlockEntityType<?>> typesById = new HashMap<>();

    private CloudBlockEntityRegistry() {
        register(BlockEntityTypes.CONDUIT, ConduitBlockEntity::new, BlockTypes.CONDUIT);
        register(BlockEntityTypes.CAULDRON, CauldronBlockEntity::new, BlockTypes.CAULDRON);
        // Both frame types share one constructor; the type handed to the factory keeps them apart.
        register(BlockEntityTypes.ITEM_FRAME, ItemFrameBlockEntity::new, BlockTypes.FRAME);
        register(BlockEntityTypes.GLOW_ITEM_FRAME, ItemFrameBlockEntity::new, BlockTypes.GLOW_FRAME);
    }

    public static CloudBlockEntityRegistry get() {
        return INSTANCE;
    }

    private void register(BlockEntityType<?> type, Factory factory, BlockType... blocks) {
        // Set.of throws IllegalArgumentException if the same block type is listed twice.
        registrations.put(type, new Registration(factory, Set.of(blocks)));
        typesById.put(type.getId(), type);
    }

    /**
     * Creates the block entity for the block's position and puts it into the block's level.
     */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T newEntity(BlockEntityType<T> type, Block block) {
        CloudLevel level = (CloudLevel) block.getLevel();
        Vector3i position = block.getPosition();
        // The chunk is found by shifting the block coordinates right by 4, which divides by 16
        // rounding down: x = 17 gives chunk 1, x = -1 gives chunk -1.
        BaseBlockEntity entity = registration(type).factory()
                .create(type, level.getChunk(position.getX() >> 4, position.getZ() >> 4), position);
        // Unlike load(), this path neither checks the block against belongsTo nor schedules an
        // update.
        level.addBlockEntity(entity);
        return (T) entity;
    }

    /**
     * Creates a block entity from its stored form, or null when the form names no known type or the
     * block at its position isn't one the type belongs to.
     */
    public @Nullable BaseBlockEntity load(CloudChunk chunk, NbtMap tag) {
        BlockEntityType<?> type = typesById.get(tag.getString("id"));
        Vector3i position = Vector3i.from(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
        // The type == null test must come first, because belongsTo throws for a null or unknown
        // type. A position counts as inside the chunk when x >> 4 and z >> 4 equal its
        // coordinates, for example x = 35 in chunk 2. The local column is x & 15, so 35 gives 3
        // and -1 gives 15. y must lie from the chunk's minimum height up to, but not including,
        // the level's maximum height.
        if (type == null || position.getX() >> 4 != chunk.getX() || position.getZ() >> 4 != chunk.getZ()
                || position.getY() < chunk.getMinHeight() || position.getY() >= chunk.getLevel().getMaxHeight()
                || !belongsTo(type, chunk.getBlockState(position.getX() & 15, position.getY(), position.getZ() & 15,
                BlockLayer.PRIMARY).getType())) {
            log.warn("Dropping stored block entity {} in chunk {}, {}", tag, chunk.getX(), chunk.getZ());
            return null;
        }
        BaseBlockEntity entity = registration(type).factory().create(type, chunk, position);
        entity.loadAdditionalData(tag);
        // The entity is returned with an update scheduled but is not added to any level here.
        entity.scheduleUpdate();
        return entity;
    }

    /**
     * Whether a block of the type keeps a block entity of the entity type.
     */
    public boolean belongsTo(BlockEntityType<?> type, BlockType block) {
        // Throws for an unregistered entity type instead of answering false.
        return registration(type).blocks().contains(block);
    }

    private Registration registration(BlockEntityType<?> type) {
        Registration registration = registrations.get(type);
        if (registration == null) {
            throw new IllegalArgumentException("Unknown block entity type " + type);
        }
        return registration;
    }

    @FunctionalInterface
    private interface Factory {
        /**
         * The factory receives the type so that one constructor can serve several types.
         */
        BaseBlockEntity create(BlockEntityType<?> type, Chunk chunk, Vector3i position);
    }

    private record Registration(Factory factory, Set<BlockType> blocks) {
    }
}
