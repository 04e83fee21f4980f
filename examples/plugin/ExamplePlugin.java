/*
 * Counts server starts in the plugin's configuration and then records block drops there. The
 * constructor bumps and saves the start count before it registers the drop handler, which
 * overwrites the same last-drop keys on each event and saves again, so only the latest drop stays.
 */
package org.dravavex.example;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import com.google.inject.Inject;

import org.apache.logging.log4j.Logger;
import org.dravavex.api.Server;
import org.dravavex.api.block.Block;
import org.dravavex.api.configuration.Configuration;
import org.dravavex.api.configuration.ConfigurationCodecRegistry;
import org.dravavex.api.event.block.BlockDropItemEvent;
import org.dravavex.api.level.Location;
import org.dravavex.api.plugin.PluginConfiguration;

/**
 * An example plugin: it counts the server's starts in its config.yml and records there the last
 * block a player broke: where, which state, the first item it dropped and who broke it.
 */
public final class ExamplePlugin {

    private final Server server;
    private final PluginConfiguration configuration;

    @Inject
    public ExamplePlugin(Server server, PluginConfiguration configuration, File dataFolder, Logger logger) throws IOException {
        this.server = server;
        this.configuration = configuration;
        configuration.saveDefaultConfig();
        Configuration config = configuration.getConfig();
        // The stored value must be a number; for example 4 read here becomes 5, which is written
        // back and logged as start 5.
        int starts = ((Number) config.get("starts")).intValue() + 1;
        config.set("starts", starts);
        configuration.saveConfig();
        logger.info("{}: start {}, files in {}", config.get("greeting"), starts, dataFolder);
        server.getEventManager().register(BlockDropItemEvent.class, this::recordDrop);
    }

    private void recordDrop(BlockDropItemEvent event) {
        try {
            Configuration config = configuration.getConfig();
            ConfigurationCodecRegistry codecs = config.getCodecs();
            Block block = event.getBlock();
            config.set("last-drop.location", codecs.encode(Location.from(block.getPosition(), block.getLevel())));
            config.set("last-drop.block", codecs.encode(event.getBlockState()));
            // Only the first of the dropped items is recorded.
            config.set("last-drop.item", codecs.encode(event.getItems().getFirst().getItem()));
            // The player is looked up by name without regard to case; a name the server has never
            // seen gives a player whose id is null.
            config.set("last-drop.player", codecs.encode(server.getOfflinePlayer(event.getPlayer().getName())));
            configuration.saveConfig();
        } catch (IOException e) {
            // recordDrop declares no checked exceptions, so a failed save leaves it as an
            // unchecked one.
            throw new UncheckedIOException(e);
        }
    }
}
