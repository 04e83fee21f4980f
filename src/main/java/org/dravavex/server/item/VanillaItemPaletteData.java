/*
 * Builds a read-only snapshot of the vanilla item palette from bundled resources: item definitions
 * keyed by identifier, simple aliases, per-meta variant targets, and a table from numeric legacy
 * IDs to identifiers. load first reads the legacy ID files, then builds definitions by joining
 * runtime item states with gzipped NBT component data, and finally reads the mapping file, whose
 * every target must name a loaded definition. Any unreadable, malformed or inconsistent resource
 * ends in a RegistryException. The compact constructor copies each map, nested variant maps
 * included, so the record cannot be changed afterwards.
 */
package org.dravavex.server.item;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.dravavex.api.registry.RegistryException;
import org.dravavex.api.util.Identifier;
import org.dravavex.api.util.Identifiers;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.protocol.bedrock.data.inventory.ItemVersion;
import org.dravavex.server.Bootstrap;
import org.dravavex.server.registry.RegistryUtils;

import tools.jackson.core.type.TypeReference;

public record VanillaItemPaletteData(
        Map<Identifier, CloudItemDefinition> definitions,
        Map<Identifier, Identifier> aliases,
        Map<Identifier, Map<Integer, Identifier>> variants,
        Map<Integer, Identifier> legacyIds
) {

    public VanillaItemPaletteData {
        // A LinkedHashMap copy keeps the definitions in the order of runtime_item_states.json,
        // which Map.copyOf would not; the other maps use Map.copyOf, which also throws on null
        // keys or values.
        definitions = Collections.unmodifiableMap(new LinkedHashMap<>(definitions));
        aliases = Map.copyOf(aliases);
        Map<Identifier, Map<Integer, Identifier>> copiedVariants = new HashMap<>();
        // Each inner variant map is copied on its own, since an outer copy alone would leave the
        // nested maps mutable.
        variants.forEach((id, values) -> copiedVariants.put(id, Map.copyOf(values)));
        variants = Map.copyOf(copiedVariants);
        legacyIds = Map.copyOf(legacyIds);
    }

    public static VanillaItemPaletteData load() {
        // Item IDs take precedence: block IDs only fill numbers the item file left free, and
        // definition runtime IDs only fill what is still free. If both files claim number 5, the
        // item file's name stays; readLegacyIds returns a mutable map so this merge works.
        Map<Integer, Identifier> legacyIds = readLegacyIds("data/legacy_item_ids.json");
        readLegacyIds("data/legacy_block_ids.json").forEach(legacyIds::putIfAbsent);

        Map<Identifier, CloudItemDefinition> definitions = readDefinitions();
        definitions.values().forEach(definition -> legacyIds.putIfAbsent(definition.getRuntimeId(), definition.getCloudIdentifier()));

        // The anonymous TypeReference subclass keeps the generic Mappings type for the JSON
        // mapper.
        Mappings mappings = readJson("data/item_mappings.json", new TypeReference<>() {
        });
        Map<Identifier, Identifier> aliases = new HashMap<>();
        // Sources need not be definitions, but each target must be one; a later source parsing to
        // the same identifier replaces the earlier entry.
        Objects.requireNonNull(mappings.simple(), "simple item mappings").forEach((source, target) ->
                aliases.put(Identifier.parse(source), requireTarget(definitions, target)));

        Map<Identifier, Map<Integer, Identifier>> variants = new HashMap<>();
        // Each complex source maps meta values to targets, and every target is checked the same
        // way as a simple alias.
        Objects.requireNonNull(mappings.complex(), "complex item mappings").forEach((source, values) -> {
            Map<Integer, Identifier> entries = new HashMap<>();
            values.forEach((meta, target) -> entries.put(meta, requireTarget(definitions, target)));
            variants.put(Identifier.parse(source), entries);
        });

        return new VanillaItemPaletteData(definitions, aliases, variants, legacyIds);
    }

    /**
     * Reads the component compound first, then walks the runtime entries in file order, validating
     * each and pairing it with its components.
     */
    private static Map<Identifier, CloudItemDefinition> readDefinitions() {
        NbtMap componentData;
        try (InputStream input = RegistryUtils.getOrAssertResource("data/item_components.nbt");
             NBTInputStream reader = NbtUtils.createGZIPReader(input)) {
            // The root tag must be a compound whose keys are item identifier strings.
            if (!(reader.readTag() instanceof NbtMap compound)) {
                throw new RegistryException("Item component data must contain an NBT compound");
            }
            componentData = compound;
        } catch (IOException failure) {
            throw new RegistryException("Unable to load item components", failure);
        }

        List<RuntimeEntry> entries = readJson("data/runtime_item_states.json", new TypeReference<>() {
        });
        Map<Identifier, CloudItemDefinition> definitions = new LinkedHashMap<>();
        Set<Integer> runtimeIds = new HashSet<>();
        for (RuntimeEntry entry : entries) {
            Identifier id = Identifier.parse(Objects.requireNonNull(entry.name(), "item name"));
            int runtimeId = Objects.requireNonNull(entry.id(), "item runtime ID");
            // Runtime IDs must fit a signed 16-bit value and be non-zero: 32768 and 0 are
            // rejected, while -32768 and 32767 pass.
            if (runtimeId < Short.MIN_VALUE || runtimeId > Short.MAX_VALUE || runtimeId == 0) {
                throw new RegistryException("Invalid item runtime ID " + runtimeId + " for " + id);
            }
            // Both identifier and runtime ID must be unique; runtimeIds.add returns false for a
            // number already seen.
            if (definitions.containsKey(id) || !runtimeIds.add(runtimeId)) {
                throw new RegistryException("Duplicate item identifier or runtime ID: " + id + " (" + runtimeId + ")");
            }
            // An item with no component entry gets NbtMap.EMPTY; an entry that is present but not
            // a compound is an error.
            Object rawComponents = componentData.get(id.toString());
            if (rawComponents != null && !(rawComponents instanceof NbtMap)) {
                throw new RegistryException("Item component data must be a compound on " + id);
            }
            NbtMap components = rawComponents == null ? NbtMap.EMPTY : (NbtMap) rawComponents;
            VanillaItemDefinitionDataValidator.validate(id, components);
            int versionId = Objects.requireNonNull(entry.version(), "item version");
            // The version must be a valid index into ItemVersion.values(); with three constants,
            // only 0 to 2 pass this check.
            if (versionId < 0 || versionId >= ItemVersion.values().length) {
                throw new RegistryException("Unknown item version on " + id + ": " + entry.version());
            }
            ItemVersion version = ItemVersion.from(versionId);
            definitions.put(id, new CloudItemDefinition(id, runtimeId,
                    Objects.requireNonNull(entry.componentBased(), "componentBased"), version, components));
        }
        // Loading fails unless air is among the definitions.
        if (!definitions.containsKey(Identifiers.AIR)) {
            throw new RegistryException("Vanilla item definitions are missing minecraft:air");
        }
        return definitions;
    }

    /**
     * Inverts a JSON object of name to number into number to identifier, so a number used by two
     * names throws.
     */
    private static Map<Integer, Identifier> readLegacyIds(String resource) {
        Map<String, Integer> entries = readJson(resource, new TypeReference<>() {
        });
        Map<Integer, Identifier> ids = new HashMap<>();
        entries.forEach((name, numericId) -> {
            Identifier id = Identifier.parse(name);
            if (ids.putIfAbsent(Objects.requireNonNull(numericId, "legacy item ID"), id) != null) {
                throw new RegistryException("Duplicate numeric ID " + numericId + " in " + resource);
            }
        });
        return ids;
    }

    /**
     * Parses a mapping target and returns it only if it names a loaded definition.
     */
    private static Identifier requireTarget(Map<Identifier, CloudItemDefinition> definitions, String name) {
        Identifier id = Identifier.parse(name);
        if (!definitions.containsKey(id)) {
            throw new RegistryException("Item mapping references an unknown definition: " + id);
        }
        return id;
    }

    private static <T> T readJson(String resource, TypeReference<T> type) {
        try (InputStream input = RegistryUtils.getOrAssertResource(resource)) {
            // A JSON null result fails requireNonNull; catching RuntimeException wraps that and
            // runtime parse failures, like I/O errors, into a RegistryException naming the
            // resource.
            return Objects.requireNonNull(Bootstrap.JSON_MAPPER.readValue(input, type), resource);
        } catch (IOException | RuntimeException failure) {
            throw new RegistryException("Unable to load " + resource, failure);
        }
    }

    /**
     * Boxed fields let a missing JSON field arrive as null, which readDefinitions rejects with
     * requireNonNull.
     */
    private record RuntimeEntry(String name, Integer id, Integer version, Boolean componentBased) {
    }

    private record Mappings(Map<String, String> simple, Map<String, Map<Integer, String>> complex) {
    }
}
