/*
 * Keeps player profiles in two in-memory maps, an access-ordered UUID-to-profile map and a
 * lower-cased name-to-UUID map, loaded from a JSON list file and written back on a single writer
 * thread. Looking up a profile by UUID drops it once it has expired, and add replaces any entry
 * that shares the UUID or the name. Each change, unless saveOnStopOnly is set, stores a snapshot
 * of the newest unexpired profiles in pendingSave and schedules at most one writer task, which
 * loops until no snapshot is left. flush and close wait for that task and rethrow the last write
 * failure; after close, add and flush reject calls.
 */
package org.dravavex.server.player;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.extern.log4j.Log4j2;

import org.dravavex.server.persistence.StoredJsonList;

/**
 * Recently seen player profiles, keyed by UUID with a case-insensitive name index.
 * UUIDs are authoritative; names can be stale.
 */
@Log4j2
public class UserProfileCache implements AutoCloseable {
    private final StoredJsonList<UUID, CachedProfile> storage;
    /**
     * Caps how many profiles each snapshot keeps; zero makes every save write an empty list.
     */
    private final int savedProfileLimit;
    /**
     * When true, add and expiry schedule no save, so only flush and close write.
     */
    private final boolean saveOnStopOnly;
    private final Clock clock;
    private final ExecutorService writer;
    private final Index index;

    /**
     * Latest snapshot not yet taken by the writer, or null; read and written only under this
     * monitor.
     */
    private List<CachedProfile> pendingSave;
    /**
     * Future of the most recently scheduled writer task, which flush and close join.
     */
    private CompletableFuture<Void> saveCompletion = CompletableFuture.completedFuture(null);
    /**
     * Exception from the last write, cleared by a later successful write.
     */
    private RuntimeException saveFailure;
    /**
     * True from scheduling a writer task until that task finds no pending snapshot.
     */
    private boolean saveScheduled;
    private boolean closed;

    public UserProfileCache(Path path, int savedProfileLimit, boolean saveOnStopOnly) {
        this(path, savedProfileLimit, saveOnStopOnly, Clock.systemDefaultZone());
    }

    UserProfileCache(Path path, int savedProfileLimit, boolean saveOnStopOnly, Clock clock) {
        if (savedProfileLimit < 0) throw new IllegalArgumentException("Saved profile limit must not be negative");
        this.storage = new StoredJsonList<>(path, CachedProfile[].class, CachedProfile::uuid);
        this.savedProfileLimit = savedProfileLimit;
        this.saveOnStopOnly = saveOnStopOnly;
        this.clock = Objects.requireNonNull(clock, "clock");
        // Stored entries are read most recent first, so reversing puts the oldest first and the
        // access-ordered map ends with the newest.
        this.index = createIndex(this.storage.entries().reversed());
        this.writer = Executors.newSingleThreadExecutor(Thread.ofVirtual()
                .name("Cloudburst User Cache Writer")
                .factory());
    }

    public synchronized Optional<CachedProfile> find(UUID uuid) {
        CachedProfile profile = this.index.profiles().get(Objects.requireNonNull(uuid, "uuid"));
        if (profile == null) return Optional.empty();
        // A profile counts as expired from the instant expiresOn onward and is then removed from
        // both maps.
        if (!this.clock.instant().isBefore(profile.expiresOn())) {
            this.index.profiles().remove(uuid);
            this.index.names().remove(profile.name().toLowerCase(Locale.ROOT));
            // After close, no further save is scheduled from a lookup.
            if (!this.closed && !this.saveOnStopOnly) this.requestSave();
            return Optional.empty();
        }
        return Optional.of(profile);
    }

    public synchronized Optional<UUID> find(String name) {
        UUID uuid = this.index.names().get(Objects.requireNonNull(name, "name").toLowerCase(Locale.ROOT));
        // Going through find(UUID) applies the expiry check to name lookups too.
        return uuid == null ? Optional.empty() : this.find(uuid).map(CachedProfile::uuid);
    }

    public synchronized void add(UUID uuid, String name) {
        this.requireOpen();
        CachedProfile profile = new CachedProfile(
                uuid,
                name,
                ZonedDateTime.now(this.clock).plusMonths(1).toInstant());
        CachedProfile previous = this.index.profiles().remove(uuid);
        // The two-argument remove deletes the old name only if it still points to this UUID.
        if (previous != null) this.index.names().remove(previous.name().toLowerCase(Locale.ROOT), uuid);
        UUID previousIdentity = this.index.names().put(name.toLowerCase(Locale.ROOT), uuid);
        // If the name belonged to another UUID, that profile is dropped, so each name maps to one
        // profile.
        if (previousIdentity != null && !previousIdentity.equals(uuid)) {
            this.index.profiles().remove(previousIdentity);
        }
        // Re-inserting after the remove puts this profile at the newest end of the access order.
        this.index.profiles().put(uuid, profile);
        if (!this.saveOnStopOnly) this.requestSave();
    }

    public void flush() {
        CompletableFuture<Void> completion;
        synchronized (this) {
            this.requireOpen();
            this.requestSave();
            completion = this.saveCompletion;
        }
        // Joining outside the lock is required because the writer needs this monitor to take its
        // snapshot.
        completion.join();
        this.checkSaveFailure();
    }

    @Override
    public void close() {
        CompletableFuture<Void> completion;
        synchronized (this) {
            if (this.closed) return;
            this.closed = true;
            this.requestSave();
            completion = this.saveCompletion;
        }
        try {
            completion.join();
            this.checkSaveFailure();
        } finally {
            // Runs in finally so the writer thread is shut down even when a save failure is
            // rethrown.
            this.writer.close();
        }
    }

    private void requireOpen() {
        if (this.closed) throw new IllegalStateException("User profile cache is closed");
    }

    private void requestSave() {
        Instant now = this.clock.instant();
        // Snapshot is newest first: with a limit of 2 and profiles A, B, C from oldest to newest,
        // it is [C, B]; it overwrites any snapshot not yet written.
        this.pendingSave = new ArrayList<>(this.index.profiles().values())
                .reversed()
                .stream()
                .filter(entry -> now.isBefore(entry.expiresOn()))
                .limit(this.savedProfileLimit)
                .toList();
        // An already scheduled task picks up this newer snapshot in its loop.
        if (!this.saveScheduled) {
            this.saveScheduled = true;
            // Writes run serially on the writer thread; a scheduled write also picks up later snapshots.
            this.saveCompletion = CompletableFuture.runAsync(this::writePending, this.writer);
        }
    }

    private void writePending() {
        while (true) {
            List<CachedProfile> snapshot;
            synchronized (this) {
                snapshot = this.pendingSave;
                this.pendingSave = null;
                // Clearing saveScheduled under the same lock as the null check means a concurrent
                // requestSave either leaves a snapshot this loop takes or schedules a new task.
                if (snapshot == null) {
                    this.saveScheduled = false;
                    return;
                }
            }
            try {
                // Writing happens outside the lock so lookups and adds are not blocked by file
                // I/O.
                this.storage.replace(snapshot);
                synchronized (this) {
                    this.saveFailure = null;
                }
            } catch (RuntimeException failure) {
                synchronized (this) {
                    this.saveFailure = failure;
                }
                log.error("Unable to save user profile cache", failure);
            }
        }
    }

    private synchronized void checkSaveFailure() {
        if (this.saveFailure != null) throw new IllegalStateException("Unable to flush user profile cache", this.saveFailure);
    }

    /**
     * Names that differ only in case count as duplicates, so such a file makes construction fail.
     */
    private static Index createIndex(List<CachedProfile> entries) {
        Map<UUID, CachedProfile> profiles = new LinkedHashMap<>(entries.size(), 0.75F, true);
        Map<String, UUID> names = new HashMap<>();
        for (CachedProfile entry : entries) {
            String key = entry.name().toLowerCase(Locale.ROOT);
            if (names.putIfAbsent(key, entry.uuid()) != null) {
                throw new IllegalArgumentException("Duplicate player name in identity cache: " + entry.name());
            }
            profiles.put(entry.uuid(), entry);
        }
        return new Index(profiles, names);
    }

    private record Index(Map<UUID, CachedProfile> profiles, Map<String, UUID> names) {
    }

    /**
     * expiresOn is serialized by Jackson as a string.
     */
    public record CachedProfile(UUID uuid, String name, @JsonFormat(shape = JsonFormat.Shape.STRING) Instant expiresOn) {
        public CachedProfile {
            Objects.requireNonNull(uuid, "uuid");
            Objects.requireNonNull(name, "name");
            if (name.isBlank()) throw new IllegalArgumentException("Player name must not be blank");
            Objects.requireNonNull(expiresOn, "expiresOn");
        }
    }
}
