package org.dravavex.api.ban;

import java.time.Instant;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The bans of one kind of target, such as player ids or addresses. Expired bans are not reported.
 */
public interface BanList<T> {

    /**
     * The target's ban, or null when it has none or its ban has expired.
     */
    @Nullable BanEntry<T> getBanEntry(T target);

    /**
     * Only bans that have not expired.
     */
    Set<BanEntry<T>> getBanEntries();

    /**
     * Bans the target, replacing any ban it already has; a null reason or source gets a default
     * text, a null expiration makes the ban permanent.
     */
    BanEntry<T> addBan(T target, @Nullable String reason, @Nullable Instant expiration, @Nullable String source);

    void pardon(T target);

    /**
     * An expired ban counts as not banned, since getBanEntry then gives null.
     */
    default boolean isBanned(T target) {
        return getBanEntry(target) != null;
    }
}
