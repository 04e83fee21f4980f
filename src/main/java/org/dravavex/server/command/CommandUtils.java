/*
 * Gives commands a name to show for an offline player, with a caller's fallback when none is
 * known.
 */
package org.dravavex.server.command;

import lombok.experimental.UtilityClass;

import org.dravavex.api.player.OfflinePlayer;

@UtilityClass
public class CommandUtils {

    /**
     * The player's known name, else the fallback.
     */
    public String displayName(OfflinePlayer player, String fallback) {
        String name = player.getName();
        return name != null ? name : fallback;
    }
}
