/*
 * Holds a JSON array file as an in-memory map, in insertion order, from a key derived from each
 * entry to that entry. Each mutation builds a new map and writes it to disk with AtomicFiles.write
 * through save. Only after that write succeeds is the map published to the volatile entries field,
 * so a failed write leaves the cache unchanged. Mutators and reload synchronize with each other,
 * while reads use the last published map without locking. The constructor calls reload, which
 * creates an empty file when none exists.
 */
package org.dravavex.server.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import tools.jackson.core.util.DefaultIndenter;
import tools.jackson.core.util.DefaultPrettyPrinter;
import tools.jackson.core.util.Separators;
import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.ObjectWriter;
import tools.jackson.databind.json.JsonMapper;

/**
 * A small JSON array file, cached only after a complete atomic replacement succeeds.
 */
public class StoredJsonList<K, E> {

    /**
     * 1 << 20 is 1,048,576 bytes; both reload and save reject anything larger.
     */
    private static final int MAX_BYTES = 1 << 20;
    /**
     * Strict parsing: unknown fields, nulls for primitive fields and any data after the array all
     * make the read fail.
     */
    private static final JsonMapper JSON = JsonMapper.builder()
            .enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES)
            .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS)
            .build();
    /**
     * Pretty-prints with two-space indentation and a newline per element, a space after each
     * colon, and nothing inside empty arrays or objects.
     */
    private static final ObjectWriter WRITER = JSON.writer().with(new DefaultPrettyPrinter(
            new Separators()
                    .withObjectNameValueSpacing(Separators.Spacing.AFTER)
                    .withArrayEmptySeparator("")
                    .withObjectEmptySeparator(""))
            .withArrayIndenter(new DefaultIndenter("  ", "\n"))
            .withObjectIndenter(new DefaultIndenter("  ", "\n")));

    private final Path path;
    private final Class<E[]> entryType;
    private final Function<E, K> keys;
    /**
     * Starts empty; the constructor's reload replaces it before the object is returned.
     */
    private volatile Map<K, E> entries = Map.of();

    public StoredJsonList(Path path, Class<E[]> entryType, Function<E, K> keys) {
        this.path = Objects.requireNonNull(path, "path");
        this.entryType = Objects.requireNonNull(entryType, "entryType");
        this.keys = Objects.requireNonNull(keys, "keys");
        reload();
    }

    public boolean contains(K key) {
        return this.entries.containsKey(Objects.requireNonNull(key, "key"));
    }

    public Optional<E> get(K key) {
        return Optional.ofNullable(this.entries.get(Objects.requireNonNull(key, "key")));
    }

    public List<E> entries() {
        // Copies into an immutable list, so callers get a snapshot that later mutations do not
        // change.
        return List.copyOf(this.entries.values());
    }

    public synchronized void add(E entry) {
        Objects.requireNonNull(entry, "entry");
        Map<K, E> replacement = new LinkedHashMap<>(this.entries);
        // An entry whose key already exists replaces the old one in place, keeping the old
        // position in LinkedHashMap order.
        replacement.put(Objects.requireNonNull(this.keys.apply(entry), "entry key"), entry);
        save(replacement);
        this.entries = Collections.unmodifiableMap(replacement);
    }

    public synchronized void remove(K key) {
        Objects.requireNonNull(key, "key");
        // Removing an absent key returns early without rewriting the file.
        if (!this.entries.containsKey(key)) {
            return;
        }
        Map<K, E> replacement = new LinkedHashMap<>(this.entries);
        replacement.remove(key);
        save(replacement);
        this.entries = Collections.unmodifiableMap(replacement);
    }

    public synchronized void replace(Collection<E> values) {
        Map<K, E> replacement = new LinkedHashMap<>();
        for (E entry : values) {
            Objects.requireNonNull(entry, "entry");
            K key = Objects.requireNonNull(this.keys.apply(entry), "entry key");
            // Unlike add, a duplicate key within the given collection is rejected before anything
            // is written.
            if (replacement.putIfAbsent(key, entry) != null) {
                throw new IllegalArgumentException("Duplicate stored-list key: " + key);
            }
        }
        save(replacement);
        this.entries = Collections.unmodifiableMap(replacement);
    }

    public synchronized void reload() {
        if (!Files.exists(this.path)) {
            save(Map.of());
            this.entries = Map.of();
            return;
        }
        try (InputStream input = Files.newInputStream(this.path)) {
            // Reading at most MAX_BYTES + 1 bytes detects an oversized file without loading all of
            // it: getting 1,048,577 bytes back means the limit was exceeded.
            byte[] data = input.readNBytes(MAX_BYTES + 1);
            if (data.length > MAX_BYTES) {
                throw new IOException("Stored list exceeds " + MAX_BYTES + " bytes");
            }
            E[] loaded = JSON.readValue(data, this.entryType);
            // A JSON null literal can bind to a null array instead of failing, so it is rejected
            // here.
            if (loaded == null) {
                throw new IOException("Stored list must be a JSON array");
            }
            Map<K, E> replacement = new LinkedHashMap<>();
            for (E entry : loaded) {
                // A null element or a repeated key fails the whole load and leaves the previously
                // published entries in place.
                if (entry == null || replacement.putIfAbsent(Objects.requireNonNull(this.keys.apply(entry),
                        "entry key"), entry) != null) {
                    throw new IOException("Stored list contains a null entry or duplicate key");
                }
            }
            this.entries = Collections.unmodifiableMap(replacement);
        } catch (IOException failure) {
            throw new UncheckedIOException("Unable to read stored list " + this.path, failure);
        } catch (RuntimeException failure) {
            throw new IllegalArgumentException("Invalid stored list " + this.path + ": " + failure.getMessage(),
                    failure);
        }
    }

    private void save(Map<K, E> values) {
        // Only the map's values are serialized, in insertion order; keys are recomputed from the
        // entries on reload.
        byte[] data = WRITER.writeValueAsBytes(values.values());
        // The size check comes before the write, so an oversized list never reaches disk.
        if (data.length > MAX_BYTES) {
            throw new IllegalArgumentException("Stored list exceeds " + MAX_BYTES + " bytes: " + this.path);
        }
        try {
            AtomicFiles.write(this.path, data);
        } catch (IOException failure) {
            throw new UncheckedIOException("Unable to save stored list " + this.path, failure);
        }
    }
}
