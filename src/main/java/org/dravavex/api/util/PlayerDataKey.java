package org.dravavex.api.util;

import java.util.UUID;

/**
 * Names the saved data of one player: its account id.
 */
public record PlayerDataKey(UUID uuid) {

    /**
     * A name for the player's data that is safe as a file name.
     */
    public String getStorageId() {
        // The canonical UUID form: 36 characters of hex digits and hyphens.
        return uuid.toString();
    }
}
