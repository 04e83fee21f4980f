/*
 * Whitelist persisted through StoredUserList as UserWhiteListEntry records.
 */
package org.dravavex.server.player;

import java.nio.file.Path;

public class UserWhiteList extends StoredUserList<UserWhiteListEntry> {
    public UserWhiteList(Path path) {
        super(path, UserWhiteListEntry[].class);
    }
}
