package org.dravavex.server.registry;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.item.ItemTag;
import org.dravavex.api.item.ItemTags;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.registry.RegistryException;
import org.dravavex.api.util.Identifier;

/**
 * The server's item types, looked up by id, and the blocks their items place.
 */
public final class CloudItemRegistry {

    private static volatile CloudItemRegistry instance;

    private final Map<Identifier, ItemType> types = new HashMap<>();
    private final Map<ItemType, BlockType> placements = new IdentityHashMap<>();
    private final Map<BlockType, ItemType> blockItems = new IdentityHashMap<>();

    private CloudItemRegistry() {
        ItemTypes.values().forEach(type -> types.put(type.getId(), type));
        VanillaBlockItems.register(this);
    }

    /**
     * The registry, built on first use; a block item table that doesn't cover every block type
     * fails the build with a RegistryException.
     */
    public static CloudItemRegistry get() {
        CloudItemRegistry registry = instance;
        if (registry == null) {
            synchronized (CloudItemRegistry.class) {
                registry = instance;
                if (registry == null) {
                    registry = new CloudItemRegistry();
                    instance = registry;
                }
            }
        }
        return registry;
    }

    public @Nullable ItemType getType(Identifier id) {
        return types.get(id);
    }

    /**
     * Binds an item to the block it places; the placement and each other form of the block give
     * the item back.
     */
    public void registerBlockItem(ItemType item, BlockType placement, List<BlockType> forms) {
        if (placements.putIfAbsent(item, placement) != null) {
            throw new RegistryException("Item already places a block: " + item.getId());
        }
        blockItems.put(placement, item);
        forms.forEach(form -> blockItems.put(form, item));
    }

    /**
     * The block the item places, or null for an item that places none.
     */
    public @Nullable BlockType getPlacement(ItemType item) {
        return placements.get(item);
    }

    /**
     * The item of the block, or null for a block without one.
     */
    public @Nullable ItemType getBlockItem(BlockType block) {
        return blockItems.get(block);
    }

    public int getBlockItemCount() {
        return placements.size();
    }

    /**
     * The item types of the tag; a tag the server doesn't fill holds none.
     */
    public TaggedItems getTag(ItemTag tag) {
        return TAGS.getOrDefault(tag, new TaggedItems(Set.of()));
    }

    private static final Map<ItemTag, TaggedItems> TAGS = Map.of(
            ItemTags.MAP_INVISIBILITY_EQUIPMENT, new TaggedItems(Set.of(ItemTypes.CARVED_PUMPKIN)));

    /**
     * The item types of one tag.
     */
    public record TaggedItems(Set<ItemType> values) {

        public boolean isTagged(ItemType type) {
            return values.contains(type);
        }
    }
}
