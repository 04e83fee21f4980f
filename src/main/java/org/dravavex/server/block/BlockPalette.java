package org.dravavex.server.block;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.registry.RegistryException;
import org.dravavex.api.util.Identifier;
import org.dravavex.blockstateupdater.BlockStateUpdaters;
import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.protocol.bedrock.data.definitions.BlockDefinition;
import org.dravavex.protocol.common.DefinitionRegistry;
import org.dravavex.server.Bootstrap;
import org.dravavex.server.block.serializer.BlockSerializer;
import org.dravavex.server.block.serializer.CloudBlockSerializer;
import org.dravavex.server.registry.RegistryUtils;

import tools.jackson.core.type.TypeReference;

/**
 * Every state of every block type: its serialized form, its runtime id and what the block data
 * resource gives it (shape, map colour, light).
 */
public final class BlockPalette implements DefinitionRegistry<BlockDefinition> {

    /**
     * Built when the class loads; a missing data resource or an unknown block in it fails that
     * load.
     */
    public static final BlockPalette INSTANCE = new BlockPalette(CloudBlockSerializer.INSTANCE, "data/block_data.json");

    /**
     * Fully transparent, for states that have no map colour.
     */
    private static final Color NO_COLOR = new Color(0, 0, 0, 0);

    /**
     * Keyed by state instance, not by equals.
     */
    private final Map<BlockState, CloudBlockDefinition> definitions = new IdentityHashMap<>();
    /**
     * The index in this list is the runtime id, starting at 0.
     */
    private final List<CloudBlockDefinition> runtimeDefinitions = new ArrayList<>();
    /**
     * The key holds {name, states} without a version; when several states share a key, the first
     * one is kept.
     */
    private final Map<NbtMap, BlockState> statesByTag = new HashMap<>();
    private final Map<Identifier, Map<NbtMap, BlockState>> statesById = new HashMap<>();
    private final Map<BlockState, BlockGeometryData> geometry = new IdentityHashMap<>();
    private final Map<BlockState, Color> mapColors = new IdentityHashMap<>();
    private final Map<BlockState, Integer> lightEmission = new IdentityHashMap<>();
    private final Map<BlockState, Integer> lightDampening = new IdentityHashMap<>();
    private final Set<BlockType> liquidHolders = Collections.newSetFromMap(new IdentityHashMap<>());

    private BlockPalette(BlockSerializer serializer, String dataResource) {
        List<BlockType> types = new ArrayList<>(BlockTypes.values());
        // Sorted by the id's text, so runtime ids don't depend on the order in which types were
        // registered.
        types.sort(Comparator.comparing(type -> type.getId().toString()));
        for (BlockType type : types) {
            Map<NbtMap, BlockState> byStates = new LinkedHashMap<>();
            for (BlockState state : type.getStates()) {
                NbtMapBuilder root = NbtMap.builder();
                serializer.serialize(root, type, state.getTraits());
                NbtMap tag = root.build();
                // Only the stored form carries the version; the hash and the lookups use the tag
                // without it.
                NbtMap serialized = tag.toBuilder().putInt("version", BlockStateUpdaters.LATEST_VERSION).build();
                // The current size is the next runtime id.
                CloudBlockDefinition definition = new CloudBlockDefinition(state, serialized, runtimeDefinitions.size(),
                        hash(tag), "tile." + type.getId().getPath() + ".name");
                runtimeDefinitions.add(definition);
                definitions.put(state, definition);
                // A trait the game doesn't store, such as a stair's shape, serializes like its
                // default, so the stored form reads back with the server-only traits at default.
                statesByTag.putIfAbsent(tag, state);
                // Keyed by the states compound alone, with the first state kept, as above.
                byStates.putIfAbsent(tag.getCompound(BlockSerializer.TAG_STATES), state);
            }
            // Unmodifiable, so callers of getStates can't change the palette.
            statesById.put(type.getId(), Collections.unmodifiableMap(byStates));
        }
        // Comes last, because the data entries are matched against the state maps built above.
        loadData(dataResource);
    }

    /**
     * The state a full serialized tag names; the tag's version is ignored.
     */
    public @Nullable BlockState getBlockState(NbtMap tag) {
        // Rebuilt from name and states only, so any other entry of the tag, version included, is
        // ignored.
        return statesByTag.get(NbtMap.builder()
                .putString(BlockSerializer.TAG_NAME, tag.getString(BlockSerializer.TAG_NAME))
                .putCompound(BlockSerializer.TAG_STATES, tag.getCompound(BlockSerializer.TAG_STATES))
                .build());
    }

    /**
     * The default state of the block, or null for an unknown block.
     */
    public @Nullable BlockState getState(Identifier id) {
        Map<NbtMap, BlockState> states = statesById.get(id);
        // Any listed state leads to the type; the type's default state is returned, not the first
        // state listed.
        return states == null ? null : states.values().iterator().next().getType().getDefaultState();
    }

    /**
     * The state of the block whose serialized properties are exactly these.
     */
    public @Nullable BlockState getState(Identifier id, Map<String, Object> properties) {
        // The whole map must match: a missing or an extra property finds nothing.
        NbtMapBuilder states = NbtMap.builder();
        states.putAll(properties);
        return getStates(id).get(states.build());
    }

    /**
     * The block's states by their serialized properties; empty for an unknown block.
     */
    public Map<NbtMap, BlockState> getStates(Identifier id) {
        return statesById.getOrDefault(id, Map.of());
    }

    public Map<String, Object> getDefaultProperties(Identifier id) {
        BlockState state = getState(id);
        return state == null ? Map.of() : getSerialized(state).getCompound(BlockSerializer.TAG_STATES);
    }

    /**
     * The state as stored: {@code {name, states, version}}.
     */
    public NbtMap getSerialized(BlockState state) {
        return getDefinition(state).getState();
    }

    public CloudBlockDefinition getDefinition(BlockState state) {
        // Throws rather than returning null for a state that this palette never built.
        return Objects.requireNonNull(definitions.get(state), "unregistered block state");
    }

    @Override
    public @Nullable CloudBlockDefinition getDefinition(int runtimeId) {
        // Out-of-range ids, negatives included, give null instead of throwing.
        return runtimeId >= 0 && runtimeId < runtimeDefinitions.size() ? runtimeDefinitions.get(runtimeId) : null;
    }

    @Override
    public @Nullable CloudBlockDefinition getDefinition(String identifier) {
        // A name without a namespace means minecraft; a malformed identifier throws from parse.
        BlockState state = getState(Identifier.parse(identifier));
        return state == null ? null : getDefinition(state);
    }

    @Override
    public boolean isRegistered(BlockDefinition definition) {
        // An identity check: another definition for the same state doesn't count.
        return definition instanceof CloudBlockDefinition cloud && definitions.get(cloud.getCloudState()) == cloud;
    }

    public int size() {
        return runtimeDefinitions.size();
    }

    /**
     * The shapes the block data gives the state, or null when it has none of its own.
     */
    public @Nullable BlockGeometryData getGeometry(BlockState state) {
        return geometry.get(state);
    }

    public Color getMapColor(BlockState state) {
        return mapColors.getOrDefault(state, NO_COLOR);
    }

    /**
     * Null when the data sets no value.
     */
    public @Nullable Integer getLightEmission(BlockState state) {
        return lightEmission.get(state);
    }

    public @Nullable Integer getLightDampening(BlockState state) {
        return lightDampening.get(state);
    }

    /**
     * Whether a block of the type keeps the liquid it is placed into, in its secondary layer.
     */
    public boolean holdsLiquid(BlockType type) {
        return liquidHolders.contains(type);
    }

    /**
     * Reads the block data: per block id, optional {@code holdsLiquid}, {@code mapColor} with {@code tint},
     * {@code lightEmission}, {@code lightDampening} and {@code geometry}, each of which a
     * {@code states} entry may set again for the states whose serialized properties
     * {@code match} its values.
     */
    private void loadData(String resource) {
        Map<String, Map<String, Object>> data;
        try (InputStream input = RegistryUtils.getOrAssertResource(resource)) {
            // Each block id maps to one object. A read failure becomes unchecked because the
            // palette is built while the class loads.
            data = Bootstrap.JSON_MAPPER.readValue(input, new TypeReference<>() {
            });
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to read " + resource, e);
        }
        data.forEach((name, entry) -> {
            // An id in the data that no type has stops the load instead of being skipped.
            Map<NbtMap, BlockState> states = statesById.get(Identifier.parse(name));
            if (states == null) {
                throw new RegistryException("Unknown block in " + resource + ": " + name);
            }
            if (Boolean.TRUE.equals(entry.get("holdsLiquid"))) {
                // Set per type only; a states entry can't set holdsLiquid.
                liquidHolders.add(states.values().iterator().next().getType());
            }
            states.forEach((properties, state) -> {
                // Block-wide values go first, then each matching override on top in listed order,
                // so a later match wins.
                apply(state, entry, name);
                if (entry.get("states") instanceof List<?> overrides) {
                    for (Object override : overrides) {
                        // An empty match applies to every state, since allMatch over nothing is
                        // true.
                        if (override instanceof Map<?, ?> values && values.get("match") instanceof Map<?, ?> match
                                && match.entrySet().stream().allMatch(condition -> matches(properties, condition))) {
                            // The name passed on includes the state's properties, so a geometry
                            // error names the state it came from.
                            apply(state, values, name + properties);
                        }
                    }
                }
            });
        });
    }

    private void apply(BlockState state, Map<?, ?> values, String name) {
        if (values.get("mapColor") instanceof String color) {
            // A missing tint arrives as the text "null".
            mapColors.put(state, BlockMapColors.resolve(color, String.valueOf(values.get("tint")), state.getType()));
        }
        if (values.get("lightEmission") instanceof Number light) {
            // intValue truncates, so 7.9 becomes 7.
            lightEmission.put(state, light.intValue());
        }
        if (values.get("lightDampening") instanceof Number light) {
            lightDampening.put(state, light.intValue());
        }
        if (values.containsKey("geometry")) {
            // A key that is present sets geometry even when its value is null.
            geometry.put(state, BlockGeometryData.read(values.get("geometry"), name));
        }
    }

    private static boolean matches(NbtMap properties, Map.Entry<?, ?> condition) {
        Object actual = properties.get(String.valueOf(condition.getKey()));
        Object expected = condition.getValue();
        // Numbers compare by int value, so 1 matches 1.0 and a byte 1.
        if (actual instanceof Number number && expected instanceof Number wanted) {
            return number.intValue() == wanted.intValue();
        }
        // Anything else compares as text, so true matches "true" and a missing property compares
        // as "null".
        return Objects.equals(String.valueOf(actual), String.valueOf(expected));
    }

    /**
     * FNV-1a over the little-endian NBT of {@code {name, states}}, which the client uses as the
     * state's network hash.
     */
    private static long hash(NbtMap tag) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (NBTOutputStream output = NbtUtils.createWriterLE(bytes)) {
            output.writeTag(tag);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The 32-bit FNV offset basis; 0x01000193 below is the FNV prime.
        int hash = 0x811c9dc5;
        for (byte value : bytes.toByteArray()) {
            // XOR before the multiply is what makes this 1a. The mask stops bytes above 127 from
            // being sign-extended.
            hash ^= value & 0xff;
            // Int multiplication wraps, which keeps the product modulo 2^32.
            hash *= 0x01000193;
        }
        // Widened as unsigned, so a hash with the top bit set stays positive: 0x811c9dc5 gives
        // 2166136261.
        return hash & 0xffffffffL;
    }
}
