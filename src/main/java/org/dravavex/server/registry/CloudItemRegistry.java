package org.dravavex.server.registry;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemBehavior;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemTag;
import org.dravavex.api.item.ItemTags;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.registry.RegistryException;
import org.dravavex.api.util.Identifier;
import org.dravavex.server.item.ArmorMaterial;
import org.dravavex.server.item.ItemPalette;

/**
 * The server's item types, looked up by id, the blocks their items place, their behaviours and
 * armour, and the item palette the clients are sent, frozen once every item is in it.
 */
public final class CloudItemRegistry {

    /**
     * Volatile, so a thread that reads it outside the lock in get sees a fully built registry.
     */
    private static volatile CloudItemRegistry instance;

    /**
     * Insertion order follows ItemTypes.values(), and the palette registers items in this order.
     */
    private final Map<Identifier, ItemType> types = new LinkedHashMap<>();
    private final Map<ItemType, BlockType> placements = new IdentityHashMap<>();
    private final Map<BlockType, ItemType> blockItems = new IdentityHashMap<>();
    private final Map<ItemBehavior<?>, Object> defaults = new IdentityHashMap<>();
    private final Map<ItemType, Map<ItemBehavior<?>, Object>> behaviors = new IdentityHashMap<>();
    private final Map<ItemType, Armor> armor = new IdentityHashMap<>();
    @Getter
    private final ItemPalette palette = new ItemPalette();

    private CloudItemRegistry() {
        ItemTypes.values().forEach(type -> types.put(type.getId(), type));
        // Block items and behaviours go in after every type is known and before the palette is
        // filled. freeze runs last, after the creative items.
        VanillaBlockItems.register(this);
        VanillaItemBehaviors.register(this);
        types.keySet().forEach(palette::registerItem);
        palette.registerVanillaCreativeItems();
        palette.freeze();
    }

    /**
     * The registry, built on first use; a block item table that doesn't cover every block type
     * fails the build with a RegistryException.
     */
    public static CloudItemRegistry get() {
        // Reads the volatile field once; the lock is taken only while it is still null.
        CloudItemRegistry registry = instance;
        if (registry == null) {
            synchronized (CloudItemRegistry.class) {
                // Checked again under the lock, so two threads that both pass the first check
                // still build only one registry.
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
        // An item places at most one block. A second binding throws before either table changes.
        if (placements.putIfAbsent(item, placement) != null) {
            throw new RegistryException("Item already places a block: " + item.getId());
        }
        // A block bound by more than one call keeps the last item.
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
        // Counts the items that place a block, not the blocks that map back to items, which also
        // include each form.
        return placements.size();
    }

    public <T> void registerDefault(ItemBehavior<T> behavior, T value) {
        // Null values are refused, so a null lookup in requireComponent always means there is no
        // value.
        defaults.put(behavior, Objects.requireNonNull(value, "value"));
    }

    public <T> void register(ItemType type, ItemBehavior<T> behavior, T value) {
        behaviors.computeIfAbsent(type, key -> new IdentityHashMap<>()).put(behavior, Objects.requireNonNull(value, "value"));
    }

    /**
     * The item type's value of the behaviour, or the behaviour's default; never null.
     */
    @SuppressWarnings("unchecked")
    public <T> T requireComponent(ItemType type, ItemBehavior<T> behavior) {
        // A type with no values of its own falls through to the default.
        Object value = behaviors.getOrDefault(type, Map.of()).get(behavior);
        if (value == null) {
            value = defaults.get(behavior);
        }
        if (value == null) {
            throw new RegistryException("No default for item behaviour " + behavior);
        }
        // Unchecked. It holds only because register and registerDefault tie each value to its
        // behaviour's T.
        return (T) value;
    }

    /**
     * Gives the item durability: it breaks once it has lost the maximum.
     */
    public void registerDurability(ItemType type, int maxDamage) {
        register(type, ItemBehaviors.MAX_DAMAGE, maxDamage);
        register(type, ItemBehaviors.DAMAGEABLE, () -> true);
    }

    /**
     * Makes the item a piece of armour of the material, worn in the slot.
     */
    public void registerArmor(ItemType type, EquipmentSlot slot, ArmorMaterial material) {
        armor.put(type, new Armor(slot, material));
        registerDurability(type, material.durability(slot));
    }

    /**
     * The armour the item is, or null for an item that is none.
     */
    public @Nullable Armor getArmor(ItemType type) {
        return armor.get(type);
    }

    /**
     * A piece of armour: the slot it is worn in and its material.
     */
    public record Armor(EquipmentSlot slot, ArmorMaterial material) {
    }

    /**
     * The item types of the tag; a tag the server doesn't fill holds none.
     */
    public TaggedItems getTag(ItemTag tag) {
        return TAGS.getOrDefault(tag, new TaggedItems(Set.of()));
    }

    /**
     * Only this one tag is filled; every other tag gets a new empty set on each call.
     */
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
