package org.dravavex.api.plugin;

import java.io.IOException;
import java.io.InputStream;

import org.dravavex.api.configuration.Configuration;

/**
 * A plugin's files: its {@code config.yml} in the plugin's data folder, with the copy in the
 * plugin's jar as defaults, and the other resources the jar bundles.
 */
public interface PluginConfiguration {

    /**
     * The resource the plugin's jar bundles under the path, or null when it has none.
     */
    InputStream getResource(String path) throws IOException;

    /**
     * Copies the bundled resource into the data folder; an existing file is only replaced on update.
     */
    void saveResource(String path, boolean update) throws IOException;

    /**
     * The configuration, read from the data folder on first use.
     */
    Configuration getConfig() throws IOException;

    /**
     * Reads the configuration from config.yml in the data folder again.
     */
    void reloadConfig() throws IOException;

    /**
     * Writes the configuration to config.yml in the data folder; throws when writing fails.
     */
    void saveConfig() throws IOException;

    /**
     * Copies the bundled {@code config.yml} into the data folder unless a copy is already there.
     */
    void saveDefaultConfig() throws IOException;
}
