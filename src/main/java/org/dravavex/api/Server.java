package org.dravavex.api;

import java.net.InetAddress;
import java.util.Map;
import java.util.UUID;

import org.dravavex.api.ban.BanList;
import org.dravavex.api.command.CommandSender;
import org.dravavex.api.event.EventManager;
import org.dravavex.api.level.Difficulty;
import org.dravavex.api.map.Maps;
import org.dravavex.api.player.GameMode;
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

    /**
     * Bans by player id; as with every BanList, expired bans are not reported.
     */
    BanList<UUID> getPlayerBanList();

    /**
     * Bans by address; expired bans are not reported either.
     */
    BanList<InetAddress> getIpBanList();

    /**
     * The players connected now, by unique id.
     */
    Map<UUID, ? extends Player> getOnlinePlayers();

    /**
     * The sender that runs the lines typed at the console.
     */
    CommandSender getConsoleSender();

    /**
     * The server's block registry, which decides which types each block tag holds.
     */
    BlockRegistry getBlockRegistry();

    EventManager getEventManager();

    /**
     * The server's maps.
     */
    Maps maps();

    /**
     * Reads the configuration files again and applies them. A changed setting that needs a restart
     * is refused with an IllegalArgumentException naming the file, the setting and its value, and
     * nothing changes.
     */
    void reload();

    /**
     * Sets the motd and writes it to server.properties, as the other setters do with theirs.
     */
    void setMotd(String motd);

    /**
     * Written to server.properties, like the motd.
     */
    void setSubMotd(String subMotd);

    /**
     * Written to server.properties, like the motd.
     */
    void setWhitelist(boolean whitelist);

    /**
     * Sets the game mode new players get.
     */
    void setGamemode(GameMode gameMode);

    /**
     * Written to server.properties, like the motd.
     */
    void setDifficulty(Difficulty difficulty);
}
