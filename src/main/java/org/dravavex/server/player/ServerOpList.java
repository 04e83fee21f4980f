package org.dravavex.server.player;

import java.nio.file.Path;
import java.util.UUID;

/**
 * The server's list of operators.
 */
public class ServerOpList extends StoredUserList<ServerOpListEntry> {

    /**
     * Entries are keyed by uuid through StoredUserList, so one uuid holds at most one operator
     * entry.
     */
    public ServerOpList(Path path) {
        super(path, ServerOpListEntry[].class);
    }

    /**
     * Returns whether the player can bypass the maximum player count.
     *
     * @param uuid the player's uuid
     * @return {@code true} if they can bypass the player limit, otherwise {@code false}
     */
    public boolean canBypassPlayerLimit(UUID uuid) {
        // A uuid with no operator entry falls back to false, so only listed operators can bypass
        // the limit.
        return this.get(uuid).map(ServerOpListEntry::bypassesPlayerLimit).orElse(false);
    }
}
