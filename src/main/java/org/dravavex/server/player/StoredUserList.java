package org.dravavex.server.player;

import java.nio.file.Path;
import java.util.UUID;

import org.dravavex.server.persistence.StoredJsonList;

/**
 * A persisted list of users, keyed by uuid, backed by a single json file.
 *
 * @param <E> the type of the list's entries
 */
public abstract class StoredUserList<E extends StoredUserEntry> extends StoredJsonList<UUID, E> {

    /**
     * Creates the list backed by {@code path}.
     *
     * @param path      the json file to read from and save to
     * @param entryType the array type the json file decodes to, e.g. {@code ServerOpListEntry[].class}
     */
    protected StoredUserList(Path path, Class<E[]> entryType) {
        // Every entry type shares the uuid accessor from StoredUserEntry, so subclasses only need
        // to supply the array type used for json decoding.
        super(path, entryType, StoredUserEntry::uuid);
    }
}
