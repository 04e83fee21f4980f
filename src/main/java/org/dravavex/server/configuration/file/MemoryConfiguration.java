/*
 * Keeps a configuration tree in memory as insertion-ordered nested maps whose leaves are strings,
 * booleans, numbers or lists, addressed by dotted paths that ConfigurationPaths splits into keys.
 * Values are copied on the way into the tree and when read back out, while the inner Section class
 * wraps a live nested map and writes through it into the root. Reads fall back to an optional
 * defaults chain, and copyDefaults can fold that chain into the explicit values, along with
 * comments for paths that were missing. Comments are stored separately by full path, and changing
 * values leaves them untouched.
 */
package org.dravavex.server.configuration.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.configuration.Configuration;
import org.dravavex.api.configuration.ConfigurationCodecRegistry;
import org.dravavex.api.configuration.ConfigurationPath;
import org.dravavex.api.configuration.ConfigurationSection;

public class MemoryConfiguration implements Configuration {
    private final ConfigurationCodecRegistry codecs;
    /**
     * Caches root-level Section wrappers by the path given to getConfigurationSection; set evicts
     * an entry and its dotted descendants, because a cached Section holds the map that was live
     * when it was built.
     */
    private final Map<String, Section> sections = new HashMap<>();
    /**
     * Comment lines are keyed by full dotted path whether or not a value exists there, and setting
     * or removing values leaves them in place.
     */
    private final Map<String, List<String>> comments = new HashMap<>();
    private final Map<String, List<String>> inlineComments = new HashMap<>();
    /**
     * The explicit tree; its insertion order is the order that getKeys and getValues report.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * Null until setDefaults or addDefault is called; it serves as the read-through fallback for
     * get, contains and section lookup.
     */
    private Configuration defaults;
    private List<String> footer = List.of();

    /**
     * Creates an empty memory-backed configuration.
     *
     * @param codecs codec registry returned by {@link #getCodecs()}
     */
    public MemoryConfiguration(ConfigurationCodecRegistry codecs) {
        this.codecs = Objects.requireNonNull(codecs, "codecs");
    }

    @Override
    public ConfigurationCodecRegistry getCodecs() {
        return this.codecs;
    }

    /**
     * The root is its own root, with no parent and an empty name and path, so sections created
     * from it carry exactly the path requested.
     */
    @Override
    public Configuration getRoot() {
        return this;
    }

    @Override
    public ConfigurationSection getParent() {
        return null;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getCurrentPath() {
        return "";
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Deep keys are the paths of every node, maps included, so a map under a holding one leaf
        // yields two keys.
        if (deep) {
            return this.getValues(true).keySet();
        }
        Set<String> keys = new LinkedHashSet<>();
        // Each top-level key goes through ConfigurationPath.key, the same form flatten uses for
        // deep paths.
        this.values.keySet().forEach(key -> keys.add(ConfigurationPath.key(key)));
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        // Only explicit values are copied here; defaults never appear in the result.
        Map<String, Object> merged = copyMap(this.values);
        if (!deep) {
            return merged;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        flatten("", merged, result);
        return result;
    }

    @Override
    public @Nullable Object get(String path) {
        // Explicit values win, and the defaults chain is consulted only when the explicit lookup
        // is null; whichever value is chosen is copied, so the caller cannot mutate the tree.
        Object value = lookup(this.values, path);
        Object fallback = this.defaults == null ? null : this.defaults.get(path);
        return copy(value == null ? fallback : value);
    }

    @Override
    public Object get(String path, Object fallback) {
        // Unlike the one-argument get, this overload looks only at explicit values, and it returns
        // fallback itself, uncopied, when the path is absent.
        Object value = lookup(this.values, path);
        return value == null ? fallback : copy(value);
    }

    @Override
    public void set(String path, @Nullable Object value) {
        // The value is copied into the tree first; then cached sections at this path or below are
        // dropped, because the put may have replaced the map they wrap.
        put(this.values, path, value);
        this.sections.keySet().removeIf(key -> key.equals(path) || key.startsWith(path + "."));
    }

    @Override
    public boolean contains(String path, boolean ignoreDefaults) {
        // A null explicit value counts as absent, so storing null and never setting the path
        // behave alike.
        return lookup(this.values, path) != null
                || !ignoreDefaults && this.defaults != null && this.defaults.contains(path);
    }

    @Override
    public @Nullable ConfigurationSection getConfigurationSection(String path) {
        if (path.isEmpty()) {
            return this;
        }
        // A dotted path is resolved one segment at a time, so each level's section does its own
        // caching and materialising.
        int separator = ConfigurationPaths.firstSeparator(path);
        if (separator >= 0) {
            ConfigurationSection parent = this.getConfigurationSection(path.substring(0, separator));
            return parent == null ? null : parent.getConfigurationSection(path.substring(separator + 1));
        }
        // get also consults defaults, so a map that exists only in defaults still yields a
        // section, while a non-map explicit value hides any default map and gives null.
        Object value = this.get(path);
        if (!(value instanceof Map)) {
            return null;
        }
        // When the map comes only from defaults, an empty explicit map is stored so the section
        // has a live map to write into; copy turns Map.of() into a mutable LinkedHashMap. This
        // must precede the Section constructor, which looks that map up.
        if (!(lookup(this.values, path) instanceof Map)) {
            put(this.values, path, Map.of());
        }
        Section section = this.sections.get(path);
        if (section == null) {
            section = new Section(path);
            this.sections.put(path, section);
        }
        return section;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        // set evicts any cached section here, so the lookup that follows builds a fresh one around
        // the new empty map, replacing whatever value was there.
        this.set(path, Map.of());
        return this.getConfigurationSection(path);
    }

    @Override
    public void setDefaults(Configuration source) {
        // Walks the proposed chain and rejects it if this configuration appears anywhere in it,
        // for example when A's defaults are set to B while B's defaults are A.
        for (Configuration current = source; current != null; current = current.getDefaults()) {
            if (current == this) {
                throw new IllegalArgumentException("Configuration defaults cannot be cyclic");
            }
        }
        // A null source passes the loop untouched and is rejected here.
        this.defaults = Objects.requireNonNull(source, "defaults");
    }

    @Override
    public Configuration getDefaults() {
        return this.defaults;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (this.defaults == null) {
            // Defaults are created lazily and share this registry.
            this.defaults = new MemoryConfiguration(this.codecs);
        }
        this.defaults.set(path, value);
    }

    @Override
    public void copyDefaults() {
        if (this.defaults == null) {
            return;
        }
        Map<String, Object> inherited = new LinkedHashMap<>();
        Map<String, List<String>> inheritedComments = new HashMap<>();
        Map<String, List<String>> inheritedInlineComments = new HashMap<>();
        // Collects the chain nearest-first; once reversed, the farthest provider is merged first
        // and nearer ones override it. If the nearest holds x as 5 inside a, and the one behind it
        // holds x as 1 and y as 2 inside a, inherited ends with x 5 and y 2 inside a.
        List<Configuration> providers = new ArrayList<>();
        for (Configuration provider = this.defaults; provider != null; provider = provider.getDefaults()) {
            providers.add(provider);
        }
        for (Configuration provider : providers.reversed()) {
            merge(inherited, provider.getValues(false));
            for (String path : provider.getKeys(true)) {
                // A nearer provider that has a path overwrites the farther one's comments, even
                // with an empty list, since getComments returns an empty list when none are
                // stored.
                inheritedComments.put(path, provider.getComments(path));
                inheritedInlineComments.put(path, provider.getInlineComments(path));
            }
        }
        Map<String, Object> paths = new LinkedHashMap<>();
        flatten("", inherited, paths);
        // Comments are copied only for paths missing from explicit values, so explicit comments
        // survive. This must run before mergeMissing, after which every inherited path would count
        // as present.
        for (String path : paths.keySet()) {
            if (!this.contains(path, true)) {
                this.setComments(path, inheritedComments.getOrDefault(path, List.of()));
                this.setInlineComments(path, inheritedInlineComments.getOrDefault(path, List.of()));
            }
        }
        // Fills missing keys in place, recursing where both sides hold maps: an explicit a with y
        // 9, against the inherited values above, gains x 5 and keeps y 9. Existing maps are
        // extended rather than swapped, so cached sections stay attached.
        mergeMissing(this.values, inherited);
    }

    @Override
    public List<String> getFooter() {
        return this.footer;
    }

    @Override
    public void setFooter(List<String> comments) {
        // Stored as an unmodifiable copy, so later changes to the caller's list do not show
        // through.
        this.footer = Collections.unmodifiableList(new ArrayList<>(comments));
    }

    @Override
    public List<String> getComments(String path) {
        // An absent path yields an empty list, never null.
        return this.comments.getOrDefault(path, List.of());
    }

    @Override
    public void setComments(String path, List<String> comments) {
        this.comments.put(path, Collections.unmodifiableList(new ArrayList<>(comments)));
    }

    @Override
    public List<String> getInlineComments(String path) {
        return this.inlineComments.getOrDefault(path, List.of());
    }

    @Override
    public void setInlineComments(String path, List<String> comments) {
        this.inlineComments.put(path, Collections.unmodifiableList(new ArrayList<>(comments)));
    }

    /**
     * Returns the explicit values without merging defaults.
     *
     * @return copied explicit values
     */
    public Map<String, Object> explicitValues() {
        return copyMap(this.values);
    }

    private static Object lookup(Map<String, Object> source, String path) {
        // Returns the live object, not a copy: callers that hand values out copy it, and Section
        // keeps it as its backing map. An empty path means the map itself.
        Objects.requireNonNull(path, "path");
        if (path.isEmpty()) {
            return source;
        }
        Object current = source;
        for (String key : ConfigurationPaths.keys(path).toArray(String[]::new)) {
            // A missing key or a non-map value part way along ends the walk with null; a leaf 5 at
            // a makes any path below a resolve to null.
            if (!(current instanceof Map<?, ?> map)) {
                return null;
            }
            current = map.get(key);
        }
        return current;
    }

    private static void put(Map<String, Object> source, String path, Object value) {
        Objects.requireNonNull(path, "path");
        if (path.isEmpty()) {
            throw new IllegalArgumentException("Cannot replace the root section");
        }
        String[] keys = ConfigurationPaths.keys(path).toArray(String[]::new);
        if (Arrays.stream(keys).anyMatch(String::isEmpty)) {
            throw new IllegalArgumentException("Empty path segment: " + path);
        }
        // Copying first validates the whole value, so an unsupported type or a cycle throws before
        // the tree changes.
        Object normalized = copy(value);
        Map<String, Object> parent = source;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = parent.get(keys[i]);
            // When storing, a missing or non-map step becomes a new map, overwriting any scalar: a
            // 5 at a becomes a map holding b when b under a is set to 1. When removing, nothing
            // can exist below, so the walk stops without creating maps.
            if (!(child instanceof Map)) {
                if (normalized == null) {
                    return;
                }
                child = new LinkedHashMap<>();
                parent.put(keys[i], child);
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> typed = (Map<String, Object>) child;
            parent = typed;
        }
        // A null value removes the last key rather than storing null.
        if (normalized == null) {
            parent.remove(keys[keys.length - 1]);
        } else {
            parent.put(keys[keys.length - 1], normalized);
        }
    }

    private static Map<String, Object> copyMap(Map<?, ?> source) {
        // copy of a map always returns a LinkedHashMap with string keys, which makes this cast
        // hold; a null source gives null.
        return (Map<String, Object>) copy(source);
    }

    private static Object copy(Object value) {
        return copy(value, new IdentityHashMap<>());
    }

    private static Object copy(Object value, IdentityHashMap<Object, Boolean> active) {
        // A section is stored as a copy of its shallow values, which already carry its nested
        // maps.
        if (value instanceof ConfigurationSection section) {
            value = section.getValues(false);
        }
        if (!(value instanceof Map) && !(value instanceof List)) {
            // Only these scalar types are accepted as leaves; anything else is rejected.
            if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
                return value;
            }
            throw new IllegalArgumentException("Unsupported configuration value: " + value.getClass().getName());
        }
        // active holds only the maps and lists on the current descent path, and finally removes
        // each one on the way back. A list shared by two siblings is therefore copied twice, while
        // a map that contains itself throws.
        if (active.put(value, true) != null) {
            throw new IllegalArgumentException("Cyclic configuration values are not supported");
        }
        try {
            if (value instanceof Map<?, ?> map) {
                Map<String, Object> result = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    if (entry.getKey() instanceof String key) {
                        result.put(key, copy(entry.getValue(), active));
                    } else {
                        throw new IllegalArgumentException("Configuration keys must be strings");
                    }
                }
                return result;
            }
            List<Object> result = new ArrayList<>();
            for (Object element : (List<?>) value) {
                result.add(copy(element, active));
            }
            return result;
        } finally {
            active.remove(value);
        }
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> target, Map<String, Object> source) {
        // When both sides hold maps, the source is merged into the existing target map in place;
        // any other source value replaces the target's entry with a copy. Target maps are this
        // merge's own copies, so no provider is changed.
        source.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) {
                if (target.get(key) instanceof Map<?, ?> existing) {
                    merge((Map<String, Object>) existing, (Map<String, Object>) child);
                    return;
                }
            }
            target.put(key, copy(value));
        });
    }

    @SuppressWarnings("unchecked")
    private static void mergeMissing(Map<String, Object> target, Map<String, Object> defaults) {
        // Only a null target entry is filled; a map on one side facing a non-map on the other
        // keeps the target value.
        defaults.forEach((key, value) -> {
            Object existing = target.get(key);
            if (existing == null) {
                target.put(key, copy(value));
            } else if (existing instanceof Map<?, ?> existingMap && value instanceof Map<?, ?> defaultMap) {
                mergeMissing((Map<String, Object>) existingMap, (Map<String, Object>) defaultMap);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void flatten(String prefix, Map<String, Object> source, Map<String, Object> target) {
        // Every node is recorded, maps included, under the prefix plus its key; map children then
        // recurse with that path and a dot as prefix, so a holding one leaf b gives an entry for a
        // and one for b beneath it.
        source.forEach((key, value) -> {
            String path = prefix + ConfigurationPath.key(key);
            target.put(path, copy(value));
            if (value instanceof Map<?, ?> map) {
                flatten(path + ".", (Map<String, Object>) map, target);
            }
        });
    }

    /**
     * Wraps a live nested map of the root tree, so writes here change the root directly; comments
     * and defaults are read on the root at the resolved full path.
     */
    private class Section implements ConfigurationSection {
        private final String path;
        /**
         * Shared with the root tree, not copied; it goes stale if the root replaces that map,
         * which the parent's cache either evicts or detects by identity.
         */
        private final Map<String, Object> values;
        private final ConfigurationSection parent;
        private final Map<String, ConfigurationSection> children = new HashMap<>();

        private Section(String path) {
            // Assumes the root already holds a map at path; root getConfigurationSection stores
            // one before calling this.
            this(path, (Map<String, Object>) lookup(MemoryConfiguration.this.values, path),
                    MemoryConfiguration.this);
        }

        @SuppressWarnings("unchecked")
        private Section(String path, Map<String, Object> data, ConfigurationSection parent) {
            this.path = path;
            this.parent = parent;
            this.values = data;
        }

        @Override
        public Configuration getRoot() {
            return MemoryConfiguration.this;
        }

        @Override
        public ConfigurationSection getParent() {
            return this.parent;
        }

        @Override
        public String getName() {
            return ConfigurationPaths.keys(this.path).getLast();
        }

        @Override
        public String getCurrentPath() {
            return this.path;
        }

        @Override
        public Object get(String child) {
            // Explicit child values come from this section's map; failing that, the root's
            // defaults are read at the full path.
            Object explicit = lookup(this.values, child);
            return explicit != null
                    ? copy(explicit)
                    : MemoryConfiguration.this.defaults == null
                            ? null
                            : MemoryConfiguration.this.defaults.get(this.resolve(child));
        }

        @Override
        public Object get(String child, Object fallback) {
            // Like the root overload, only explicit values are checked and fallback is returned
            // uncopied.
            Object value = lookup(this.values, child);
            return value == null ? fallback : copy(value);
        }

        @Override
        public void set(String child, Object value) {
            put(this.values, child, value);
            // Cached children at or below the replaced key are dropped, as they may wrap a
            // detached map.
            this.children.keySet().removeIf(key -> key.equals(child) || key.startsWith(child + "."));
        }

        @Override
        public boolean contains(String child, boolean ignoreDefaults) {
            return lookup(this.values, child) != null
                    || !ignoreDefaults && MemoryConfiguration.this.defaults != null
                            && MemoryConfiguration.this.defaults.contains(this.resolve(child));
        }

        @Override
        public ConfigurationSection getConfigurationSection(String child) {
            if (child.isEmpty()) {
                return this;
            }
            int separator = ConfigurationPaths.firstSeparator(child);
            if (separator >= 0) {
                ConfigurationSection parent = this.getConfigurationSection(child.substring(0, separator));
                return parent == null ? null : parent.getConfigurationSection(child.substring(separator + 1));
            }
            Object data = lookup(this.values, child);
            if (!(data instanceof Map<?, ?>)) {
                // A scalar explicit value makes get return that scalar, so only a missing value
                // backed by a default map reaches the put below.
                if (!(this.get(child) instanceof Map<?, ?>)) {
                    return null;
                }
                // Re-reading after the put yields the stored mutable LinkedHashMap rather than the
                // Map.of argument.
                put(this.values, child, Map.of());
                data = lookup(this.values, child);
            }
            Section existing = (Section) this.children.get(child);
            // The identity check rebuilds a cached child whose map was replaced elsewhere, such as
            // by the root's set on a longer path, which does not reach this cache.
            if (existing == null || existing.values != data) {
                existing = new Section(this.resolve(child), (Map<String, Object>) data, this);
                this.children.put(child, existing);
            }
            return existing;
        }

        @Override
        public ConfigurationSection createSection(String child) {
            this.set(child, Map.of());
            return this.getConfigurationSection(child);
        }

        @Override
        public Map<String, Object> getValues(boolean deep) {
            // Paths are relative to this section: deep keys omit the section's own path.
            Map<String, Object> result = MemoryConfiguration.copyMap(this.values);
            if (!deep) {
                return result;
            }
            Map<String, Object> flattened = new LinkedHashMap<>();
            MemoryConfiguration.flatten("", result, flattened);
            return flattened;
        }

        @Override
        public Set<String> getKeys(boolean deep) {
            if (deep) {
                return this.getValues(true).keySet();
            }
            Set<String> keys = new LinkedHashSet<>();
            this.values.keySet().forEach(key -> keys.add(ConfigurationPath.key(key)));
            return keys;
        }

        @Override
        public List<String> getComments(String child) {
            return MemoryConfiguration.this.getComments(this.resolve(child));
        }

        @Override
        public void setComments(String child, List<String> comments) {
            MemoryConfiguration.this.setComments(this.resolve(child), comments);
        }

        @Override
        public List<String> getInlineComments(String child) {
            return MemoryConfiguration.this.getInlineComments(this.resolve(child));
        }

        @Override
        public void setInlineComments(String child, List<String> comments) {
            MemoryConfiguration.this.setInlineComments(this.resolve(child), comments);
        }

        private String resolve(String child) {
            // Joins a relative child onto the full path, and an empty child means the section
            // itself; section a with child b resolves to a and b joined by a dot.
            return child.isEmpty() ? this.path : this.path.isEmpty() ? child : this.path + "." + child;
        }
    }
}
