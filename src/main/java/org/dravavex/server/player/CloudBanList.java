/*
 * Implements a ban list on top of StoredJsonList, with subclasses supplying key, encode and decode
 * to map between targets, BanEntry objects and stored records with string keys. Reads decode the
 * stored records and drop expired ones from their results. Expired records still remain in the
 * file until they are pardoned or overwritten.
 */
package org.dravavex.server.player;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.ban.BanEntry;
import org.dravavex.api.ban.BanList;
import org.dravavex.server.persistence.StoredJsonList;

/**
 * A ban list stored as a JSON array; expired entries are hidden from reads.
 */
public abstract class CloudBanList<T, E> implements BanList<T> {

    private final StoredJsonList<String, E> storage;

    protected CloudBanList(Path path, Class<E[]> type, Function<E, String> keys) {
        this.storage = new StoredJsonList<>(path, type, keys);
    }

    @Override
    public @Nullable BanEntry<T> getBanEntry(T target) {
        // An expired entry yields null just like a missing one.
        return this.storage.get(key(target)).map(this::decode).filter(entry -> !entry.isExpired()).orElse(null);
    }

    @Override
    public Set<BanEntry<T>> getBanEntries() {
        Set<BanEntry<T>> result = new LinkedHashSet<>();
        for (E saved : this.storage.entries()) {
            BanEntry<T> entry = decode(saved);
            if (!entry.isExpired()) {
                result.add(entry);
            }
        }
        return Collections.unmodifiableSet(result);
    }

    @Override
    public BanEntry<T> addBan(T target, @Nullable String reason, @Nullable Instant expiration, @Nullable String source) {
        // A null source becomes "(Unknown)" and a null reason becomes "Banned by an operator."; a
        // null expiration is passed through unchanged.
        BanEntry<T> entry = new BanEntry<>(target, Instant.now(), source == null ? "(Unknown)" : source, expiration,
                reason == null ? "Banned by an operator." : reason);
        this.storage.add(encode(entry));
        return entry;
    }

    @Override
    public void pardon(T target) {
        // Pardoning a target with no stored record returns without rewriting the file.
        this.storage.remove(key(target));
    }

    public void reload() {
        this.storage.reload();
    }

    /**
     * Unlike getBanEntries, this returns the raw stored records, expired ones included.
     */
    protected List<E> storedEntries() {
        return this.storage.entries();
    }

    protected abstract String key(T value);

    protected abstract E encode(BanEntry<T> entry);

    protected abstract BanEntry<T> decode(E saved);
}
