package org.dravavex.api;

import java.net.InetAddress;
import java.util.Map;
import java.util.UUID;

import org.dravavex.api.ban.BanList;
import org.dravavex.api.command.CommandSender;
import org.dravavex.api.event.EventManager;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.api.player.Player;
import org.dravavex.api.registry.BlockRegistry;

/**
 * The running server, as commands and game code see it.
 */
public interface Server {

    /**
     * The player last seen under the name, matched without regard to case. A name the server has
     * never seen gives a player whose unique id is null.
     */
    OfflinePlayer getOfflinePlayer(String name);

    /**
     * The player with the id; its name is null when the server does not know it.
     */
    OfflinePlayer getOfflinePlayer(UUID uuid);

    BanList<UUID> getPlayerBanList();

    BanList<InetAddress> getIpBanList();

    /**
     * The players connected now, by unique id.
     */
    Map<UUID, ? extends Player> getOnlinePlayers();

    /**
     * The sender that runs the lines typed at the console.
     */
    CommandSender getConsoleSender();

    BlockRegistry getBlockRegistry();

    EventManager getEventManager();
}
