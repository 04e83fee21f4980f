package org.dravavex.server.network.inventory.filter;

import java.util.List;

import org.dravavex.api.player.Player;

/**
 * Filters text sent by players.
 */
public interface TextFilteringProcessor {

    /**
     * Filter a list of commands (that can optionally contain proper names)
     *
     * @param player   the player who sent the texts
     * @param requests a list of requests to filter
     */
    Runnable processCommandsAndNames(Player player, List<String> requests);

    /**
     * Filter a list of chat strings
     *
     * @param player   the player who sent the texts
     * @param requests a list of requests to filter
     */
    Runnable processMessages(Player player, List<String> requests);
}
