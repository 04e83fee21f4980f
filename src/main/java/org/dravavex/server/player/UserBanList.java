package org.dravavex.server.player;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.ban.BanEntry;

/**
 * A {@link CloudBanList} keyed by user uuid.
 *
 * <p>Bans are stored against a uuid, and this list also remembers the last known username of each uuid in the ban
 * file.</p>
 */
public class UserBanList extends CloudBanList<UUID, UserBanList.SavedBan> {

    private final Function<UUID, String> names;

    /**
     * Creates the ban list backed by {@code path}.
     *
     * @param path  the file the bans are stored in
     * @param names resolves a uuid to its last known username, or {@code null} if it could not be determined
     */
    public UserBanList(Path path, Function<UUID, String> names) {
        // The key function must produce the same string as key(), which also uses
        // UUID.toString, or lookups would miss stored entries.
        super(path, SavedBan[].class, entry -> entry.uuid().toString());
        this.names = Objects.requireNonNull(names, "names");
    }

    /**
     * Returns the last known username of the given uuid, read from this list.
     *
     * @param uuid the uuid to resolve
     * @return the last known username, or empty if it could not be determined
     */
    public Optional<String> findName(UUID uuid) {
        // Only the persisted entries are searched, so a uuid that has never been banned yields
        // empty even if its name is known elsewhere.
        return this.storedEntries().stream()
                .filter(entry -> entry.uuid().equals(uuid))
                .map(SavedBan::name)
                .filter(Objects::nonNull)
                .findFirst();
    }

    /**
     * Returns every ban identity recorded under the given username.
     *
     * <p>The same username may be recorded for several uuids, so this may match multiple uuids.</p>
     *
     * @param name the username to match, case-insensitively
     * @return the matching uuids, which is empty if nothing was found
     */
    public Set<UUID> findIdentities(String name) {
        // The match ignores case and skips entries with no recorded name, so "Steve" and "steve"
        // return the same uuids.
        return this.storedEntries().stream()
                .filter(entry -> entry.name() != null && entry.name().equalsIgnoreCase(name))
                .map(SavedBan::uuid)
                .collect(Collectors.toUnmodifiableSet());
    }

    @Override
    protected String key(UUID target) {
        return target.toString();
    }

    @Override
    protected SavedBan encode(BanEntry<UUID> entry) {
        // The resolver gets first choice, which keeps the stored name current; the name already in
        // the file is used only when the resolver has none.
        var name = this.names.apply(entry.target());
        if (name == null) {
            // Without this fallback, re-saving a ban for a uuid the resolver no longer knows would
            // drop its recorded username.
            name = this.findName(entry.target()).orElse(null);
        }
        return new SavedBan(entry.target(), name, entry.created(), entry.source(), entry.expiration(), entry.reason());
    }

    @Override
    protected BanEntry<UUID> decode(SavedBan entry) {
        // The name is not carried into the BanEntry; it exists only in the file and is read
        // through findName and findIdentities.
        return new BanEntry<>(entry.uuid(), entry.created(), entry.source(), entry.expires(), entry.reason());
    }

    /**
     * The serialised form of a single account ban, as written to disk.
     *
     * @param uuid    the uuid of the banned player
     * @param name    the last known username of the banned player
     * @param created the time the ban was imposed
     * @param source  the issuer of the ban
     * @param expires the time the ban expires, or {@code null} for a permanent ban
     * @param reason  the reason given for the ban
     */
    public record SavedBan(
            UUID uuid,
            @Nullable String name,
            @JsonFormat(shape = JsonFormat.Shape.STRING)
            Instant created,
            String source,
            @JsonFormat(shape = JsonFormat.Shape.STRING)
            @Nullable Instant expires,
            String reason
    ) {

        /**
         * The name and expiry may be null; every other field must be present for the entry to be
         * written or read back.
         */
        public SavedBan {
            Objects.requireNonNull(uuid, "uuid");
            Objects.requireNonNull(created, "created");
            Objects.requireNonNull(source, "source");
            Objects.requireNonNull(reason, "reason");
        }
    }
}
