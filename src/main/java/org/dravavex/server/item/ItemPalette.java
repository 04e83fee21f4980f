/*
 * Keeps the Bedrock item registry for one palette instance and the creative inventory sent to
 * clients. It starts from a copy of the static vanilla definitions and gives custom items runtime
 * IDs after the highest vanilla one. Name lookups go through resolveIdentifier, which applies
 * vanilla aliases and meta variants first. Every mutating call is rejected after freeze(). Vanilla
 * creative content must be loaded before custom creative entries, so network IDs stay consecutive
 * from 1 and group indexes stay valid.
 */
package org.dravavex.server.item;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.unimi.dsi.fastutil.ints.Int2ReferenceMap;
import it.unimi.dsi.fastutil.ints.Int2ReferenceOpenHashMap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.registry.RegistryException;
import org.dravavex.api.util.Identifier;
import org.dravavex.api.util.Identifiers;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.protocol.bedrock.data.definitions.ItemDefinition;
import org.dravavex.protocol.bedrock.data.inventory.CreativeItemCategory;
import org.dravavex.protocol.bedrock.data.inventory.CreativeItemData;
import org.dravavex.protocol.bedrock.data.inventory.CreativeItemGroup;
import org.dravavex.protocol.bedrock.data.inventory.ItemData;
import org.dravavex.protocol.bedrock.packet.CreativeContentPacket;
import org.dravavex.protocol.common.DefinitionRegistry;
import org.dravavex.server.Bootstrap;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.block.BlockStateCodec;
import org.dravavex.server.registry.RegistryUtils;

/**
 * Bedrock item registry.
 *
 * <p>Retains runtime IDs, creative inventory contents, and custom item records.
 */
@Log4j2
public class ItemPalette implements DefinitionRegistry<ItemDefinition> {

    /**
     * Loaded once when the class is initialised and shared by all instances; the alias, variant
     * and legacy ID tables are read only from here.
     */
    private static final VanillaItemPaletteData VANILLA = VanillaItemPaletteData.load();

    /**
     * Insertion order is kept, so getDefinitions lists the vanilla entries in the vanilla map's
     * order, followed by custom items in registration order.
     */
    private final Map<Identifier, CloudItemDefinition> definitions;
    /**
     * Reverse index of the same definition objects by runtime ID; every put into definitions must
     * be mirrored here.
     */
    private final Int2ReferenceMap<CloudItemDefinition> runtimeDefinitions = new Int2ReferenceOpenHashMap<>();
    /**
     * The entry with network ID n is stored at index n - 1.
     */
    private final List<CreativeItemData> creativeItems = new ArrayList<>();
    /**
     * A creative entry refers to its group by its position in this list, so groups are only ever
     * appended.
     */
    private final List<CreativeItemGroup> creativeGroups = new ArrayList<>();
    /**
     * Holds the item identifiers that appear anywhere in the creative inventory; isCreativeItem
     * checks this set.
     */
    private final Set<Identifier> creativeItemTypes = new HashSet<>();

    /**
     * Starts one past the highest vanilla runtime ID; for example, if the highest vanilla ID is
     * 1500, the first custom item gets 1501.
     */
    private int nextRuntimeId;
    /**
     * Index of the group holding every custom creative entry; it stays -1 until the first
     * addCreativeItem call.
     */
    private int customCreativeGroup = -1;
    /**
     * Makes registerVanillaCreativeItems a no-op after its first successful run.
     */
    private boolean vanillaCreativeLoaded;
    /**
     * Volatile so that a freeze done on one thread is seen by later requireOpen checks on other
     * threads.
     */
    private volatile boolean frozen;

    public ItemPalette() {
        this.definitions = new LinkedHashMap<>(VANILLA.definitions());
        // Vanilla runtime IDs need not be contiguous; taking the maximum means gaps are never
        // reused, and an empty table leaves the counter at 0.
        this.definitions.values().forEach(definition -> {
            runtimeDefinitions.put(definition.getRuntimeId(), definition);
            nextRuntimeId = Math.max(nextRuntimeId, definition.getRuntimeId() + 1);
        });
    }

    @Override
    public @Nullable CloudItemDefinition getDefinition(int runtimeId) {
        // Returns null for any ID that has not been assigned.
        return runtimeDefinitions.get(runtimeId);
    }

    @Override
    public @Nullable CloudItemDefinition getDefinition(String identifier) {
        // Delegates with meta 0, so an identifier with variants resolves to its meta 0 variant.
        return getDefinition(Identifier.parse(identifier));
    }

    @Override
    public boolean isRegistered(ItemDefinition definition) {
        // Identity check: an equal-looking definition from another palette, or another
        // ItemDefinition class, is not counted as registered.
        return definition instanceof CloudItemDefinition item
                && runtimeDefinitions.get(item.getRuntimeId()) == item;
    }

    public @Nullable CloudItemDefinition getDefinition(Identifier id) {
        return getDefinition(id, 0);
    }

    public @Nullable CloudItemDefinition getDefinition(Identifier id, int meta) {
        // Alias and variant resolution happen before the lookup, so an alias key finds the
        // definition of its target.
        return definitions.get(resolveIdentifier(Objects.requireNonNull(id, "id"), meta));
    }

    public List<ItemDefinition> getDefinitions() {
        // Returns an immutable snapshot; items registered later do not appear in it.
        return List.copyOf(definitions.values());
    }

    public boolean isVanillaDefinition(Identifier id) {
        // Checks the identifier exactly as given, with no alias or meta resolution.
        return VANILLA.definitions().containsKey(Objects.requireNonNull(id, "id"));
    }

    public Identifier fromLegacy(int legacyId, int meta) {
        // Unlike getDefinition, an unknown legacy ID throws instead of returning null; a known one
        // is then resolved with meta like any other lookup.
        Identifier id = VANILLA.legacyIds().get(legacyId);
        if (id == null) {
            throw new RegistryException("Unknown legacy item ID: " + legacyId);
        }
        return resolveIdentifier(id, meta);
    }

    /**
     * Register a custom item. Vanilla definitions are already included.
     */
    public void registerItem(Identifier id) {
        // The frozen check comes first, so even a duplicate registration throws once the palette
        // is frozen.
        requireOpen();
        Objects.requireNonNull(id, "id");
        // Re-registering an existing identifier, including a vanilla one, keeps its existing
        // runtime ID.
        if (definitions.containsKey(id)) {
            return;
        }
        // The cap is inclusive: 32767 can still be assigned, and the next call throws.
        if (nextRuntimeId > Short.MAX_VALUE) {
            throw new RegistryException("Item runtime ID space is exhausted");
        }
        CloudItemDefinition definition = new CloudItemDefinition(id, nextRuntimeId++, false);
        definitions.put(id, definition);
        runtimeDefinitions.put(definition.getRuntimeId(), definition);
    }

    public @Nullable CreativeItemData getCreativeItem(int networkId) {
        // Network IDs are 1-based; for example, with three entries ID 3 maps to index 2, while 0,
        // negative values and 4 return null.
        return networkId > 0 && networkId <= creativeItems.size()
                ? creativeItems.get(networkId - 1)
                : null;
    }

    public boolean isCreativeItem(Identifier id) {
        return creativeItemTypes.contains(Objects.requireNonNull(id, "id"));
    }

    public CreativeContentPacket getCreativeContentPacket() {
        // A new packet is built on each call, with the current group and entry lists copied into
        // it.
        CreativeContentPacket packet = new CreativeContentPacket();
        packet.getGroups().addAll(creativeGroups);
        packet.getContents().addAll(creativeItems);
        return packet;
    }

    public void addCreativeItem(ItemStack item) {
        requireOpen();
        Objects.requireNonNull(item, "item");
        // The type is resolved with meta 0, so an alias of a registered item is accepted.
        if (item.isEmpty() || getDefinition(item.getType().getId()) == null) {
            throw new RegistryException("Creative inventory entry must have a registered, nonempty item type");
        }
        // Numbering continues after every existing entry; for example, after 1000 vanilla entries
        // the first custom entry gets 1001.
        int networkId = creativeItems.size() + 1;
        ItemData data = ItemUtils.toNetwork(item).toBuilder().netId(networkId).build();
        // The custom group is created once and appended after any vanilla groups, so its index is
        // the group count at that moment; it is an unnamed ITEMS group with an air icon.
        if (customCreativeGroup == -1) {
            customCreativeGroup = creativeGroups.size();
            creativeGroups.add(new CreativeItemGroup(CreativeItemCategory.ITEMS, "", ItemData.AIR));
        }
        creativeItems.add(new CreativeItemData(data, networkId, customCreativeGroup));
        // Records the item's identifier as given, not the resolved one.
        creativeItemTypes.add(item.getType().getId());
    }

    /**
     * Load the vanilla creative inventory; must run before any other creative entries are added.
     */
    public void registerVanillaCreativeItems() {
        requireOpen();
        if (vanillaCreativeLoaded) {
            return;
        }
        // The vanilla data numbers its entries from 1 and indexes its groups from 0, which only
        // lines up with empty lists; creativeGroups can only be non-empty here if creativeItems is
        // too.
        if (!creativeItems.isEmpty()) {
            throw new RegistryException("Vanilla creative content must be loaded before additional entries");
        }
        CreativeData data;
        // Any read failure, including a null result, is wrapped in RegistryException;
        // try-with-resources closes the stream.
        try (InputStream input = RegistryUtils.getOrAssertResource("data/creative_items.json")) {
            data = Objects.requireNonNull(Bootstrap.JSON_MAPPER.readValue(input, CreativeData.class), "creative data");
        } catch (IOException | RuntimeException failure) {
            throw new RegistryException("Unable to load creative inventory data", failure);
        }

        // Groups are parsed first because each item's group index is validated against the group
        // count.
        List<CreativeItemGroup> groups = readCreativeGroups(Objects.requireNonNull(data.groups(), "creative groups"));
        List<CreativeItemData> items = readCreativeItems(Objects.requireNonNull(data.items(), "creative items"), groups.size());
        // Palette state changes only after both lists have parsed, so a failure leaves the palette
        // untouched.
        creativeGroups.addAll(groups);
        creativeItems.addAll(items);
        // Uses the identifier of the resolved definition attached to each stack.
        items.forEach(item -> creativeItemTypes.add(Identifier.parse(item.getItem().getDefinition().getIdentifier())));
        vanillaCreativeLoaded = true;
        log.info("Loaded {} creative items in {} groups", items.size(), groups.size());
    }

    public void freeze() {
        frozen = true;
    }

    private void requireOpen() {
        if (frozen) {
            throw new RegistryException("Item palette registration is closed");
        }
    }

    private static Identifier resolveIdentifier(Identifier id, int meta) {
        // A meta with all 15 low bits set, such as 32767 or -1, is treated as a wildcard and
        // mapped to 0.
        if ((meta & 0x7fff) == 0x7fff) {
            meta = 0;
        }
        // Applies the alias first, then the variant for the meta. For example, if the resolved ID
        // has variants {1 -> X}, meta 1 gives X and meta 2 falls back to the resolved ID.
        Identifier resolved = VANILLA.aliases().getOrDefault(id, id);
        Map<Integer, Identifier> variants = VANILLA.variants().get(resolved);
        return variants == null ? resolved : variants.getOrDefault(meta, resolved);
    }

    private List<CreativeItemGroup> readCreativeGroups(List<CreativeGroupEntry> entries) {
        List<CreativeItemGroup> groups = new ArrayList<>(entries.size());
        for (CreativeGroupEntry entry : entries) {
            try {
                // Category names are matched case-insensitively against the enum constants; an
                // unknown name throws IllegalArgumentException, which is wrapped below.
                CreativeItemCategory category = CreativeItemCategory.valueOf(
                        entry.category().toUpperCase(Locale.ROOT)
                );
                // Icons go through the same reader as entries, so an air icon becomes ItemData.AIR
                // and is allowed.
                ItemData icon = readCreativeStack(Objects.requireNonNull(entry.icon(), "creative group icon"));
                groups.add(new CreativeItemGroup(
                        category,
                        Objects.requireNonNull(entry.name(), "creative group name"),
                        icon
                ));
            } catch (IllegalArgumentException | NullPointerException failure) {
                throw new RegistryException("Invalid creative group: " + entry.name(), failure);
            }
        }
        return groups;
    }

    private List<CreativeItemData> readCreativeItems(List<CreativeEntry> entries, int groupCount) {
        List<CreativeItemData> items = new ArrayList<>(entries.size());
        for (CreativeEntry entry : entries) {
            int groupId = Objects.requireNonNull(entry.groupId(), "creative item group ID");
            if (groupId < 0 || groupId >= groupCount) {
                throw new RegistryException("Invalid creative group index " + groupId + " on " + entry.id());
            }
            // Numbers entries consecutively from 1 in file order, independent of their group.
            int networkId = items.size() + 1;
            ItemData data = readCreativeStack(entry).toBuilder().netId(networkId).build();
            // Air passes readCreativeStack so that group icons can use it, but it is rejected here
            // for real entries.
            if (Identifiers.AIR.toString().equals(data.getDefinition().getIdentifier())) {
                throw new RegistryException("Creative inventory entries must not be air");
            }
            items.add(new CreativeItemData(data, networkId, groupId));
        }
        return items;
    }

    private ItemData readCreativeStack(CreativeEntry entry) {
        try {
            Identifier id = Identifier.parse(Objects.requireNonNull(entry.id(), "creative item identifier"));
            if (id.equals(Identifiers.AIR)) {
                return ItemData.AIR;
            }
            // The definition is looked up with meta 0; the entry's damage only sets the stack
            // damage.
            CloudItemDefinition definition = getDefinition(id);
            if (definition == null) {
                throw new RegistryException("Unknown creative item definition: " + id);
            }
            // A missing damage becomes 0, and a damage with all 15 low bits set, such as 32767, is
            // sent as -1.
            int damage = entry.damage() == null ? 0 : entry.damage();
            ItemData.Builder item = ItemData.builder()
                    .definition(definition)
                    .count(1)
                    .damage((damage & 0x7fff) == 0x7fff ? -1 : damage);
            if (entry.blockState() != null) {
                // The block state is decoded from its NBT and mapped to a definition from the
                // global block palette.
                BlockState state = BlockStateCodec.read(decodeNbt(entry.blockState()));
                item.blockDefinition(BlockPalette.INSTANCE.getDefinition(state));
            }
            if (entry.tag() != null) {
                item.tag(decodeNbt(entry.tag()));
            }
            return item.build();
        } catch (IOException | IllegalArgumentException failure) {
            throw new RegistryException("Invalid creative item data on " + entry.id(), failure);
        }
    }

    private static NbtMap decodeNbt(String encoded) throws IOException {
        // Malformed Base64 throws IllegalArgumentException, which readCreativeStack wraps in
        // RegistryException.
        byte[] bytes = Base64.getDecoder().decode(encoded);
        try (NBTInputStream reader = NbtUtils.createReaderLE(new ByteArrayInputStream(bytes))) {
            // Only a compound root is accepted; any other tag leads to the IOException below,
            // after the reader is closed.
            if (reader.readTag() instanceof NbtMap compound) {
                return compound;
            }
        }
        throw new IOException("Creative item data must contain an NBT compound");
    }

    /**
     * Jackson binding for the top level of data/creative_items.json.
     */
    private record CreativeData(List<CreativeGroupEntry> groups, List<CreativeEntry> items) {
    }

    private record CreativeGroupEntry(String category, String name, CreativeEntry icon) {
    }

    /**
     * Maps the JSON keys block_state_b64 and nbt_b64 onto blockState and tag; groupId is left null
     * for group icons.
     */
    private record CreativeEntry(
            String id,
            @Nullable Integer damage,
            @Nullable Integer groupId,
            @JsonProperty("block_state_b64") @Nullable String blockState,
            @JsonProperty("nbt_b64") @Nullable String tag
    ) {
    }
}
