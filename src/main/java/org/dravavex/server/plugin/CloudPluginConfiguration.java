/*
 * Gives a plugin access to files bundled with its class and to a config.yml in its data directory.
 * Bundled resources are looked up through the plugin class. saveResource copies a bundled resource
 * into the data directory, and saveDefaultConfig does this for config.yml without overwriting. The
 * loaded Configuration is cached: getConfig loads it on first use, reloadConfig reads the file and
 * attaches the bundled config.yml as defaults, and saveConfig writes the cached value back.
 */
package org.dravavex.server.plugin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.dravavex.api.configuration.Configuration;
import org.dravavex.api.configuration.ConfigurationLoader;
import org.dravavex.api.plugin.PluginConfiguration;

public class CloudPluginConfiguration implements PluginConfiguration {
    private final ConfigurationLoader loader;
    private final Class<?> pluginClass;
    private final Path path;
    private Configuration configuration;

    public CloudPluginConfiguration(ConfigurationLoader loader, Class<?> pluginType, Path dataDirectory) {
        this.loader = loader;
        this.pluginClass = pluginType;
        this.path = dataDirectory.resolve("config.yml");
    }

    @Override
    public InputStream getResource(String path) throws IOException {
        String normalized = path.replace('\\', '/');
        Path candidate = java.nio.file.Path.of(normalized);
        // Path.startsWith compares whole name elements, so "sub/../../x.yml" normalizes to
        // "../x.yml" and is rejected, while "..x.yml" passes.
        if (normalized.isBlank() || candidate.isAbsolute() || candidate.normalize().startsWith("..")) {
            throw new IllegalArgumentException("Resource path must stay inside the plugin data directory");
        }
        // The leading slash resolves from the classpath root rather than the plugin class's
        // package; a missing resource yields null.
        return pluginClass.getResourceAsStream("/" + normalized);
    }

    @Override
    public void saveResource(String resourcePath, boolean update) throws IOException {
        Path dataDirectory = path.toAbsolutePath().normalize().getParent();
        Path destination = dataDirectory.resolve(resourcePath.replace('\\', '/')).normalize();
        // For example, "a/../../b" resolves to a sibling of the data directory and is rejected
        // before the bundle is consulted.
        if (!destination.startsWith(dataDirectory)) {
            throw new IllegalArgumentException("Resource path escapes the plugin data directory");
        }
        try (InputStream resource = getResource(resourcePath)) {
            if (resource == null) {
                throw new FileNotFoundException("Plugin does not bundle " + resourcePath);
            }
            if (!update && Files.exists(destination)) {
                return;
            }

            // Write to a temporary file first so the destination is never left half-written
            Files.createDirectories(destination.getParent());
            Path temporary = Files.createTempFile(destination.getParent(), "resource-", ".tmp");
            try {
                Files.copy(resource, temporary, StandardCopyOption.REPLACE_EXISTING);
                if (update) {
                    Files.move(temporary, destination, StandardCopyOption.REPLACE_EXISTING);
                } else {
                    // Without REPLACE_EXISTING, this move throws if a file appeared at the
                    // destination after the exists check.
                    Files.move(temporary, destination);
                }
            } finally {
                // After a successful move the temporary file is gone, so this only removes
                // leftovers from a failed copy or move.
                Files.deleteIfExists(temporary);
            }
        }
    }

    @Override
    public Configuration getConfig() throws IOException {
        if (configuration == null) {
            reloadConfig();
        }
        return configuration;
    }

    @Override
    public void reloadConfig() throws IOException {
        Configuration configuration = loader.load(path);
        try (InputStream defaultStream = pluginClass.getResourceAsStream("/config.yml")) {
            if (defaultStream != null) {
                Configuration defaults = loader.load(new InputStreamReader(defaultStream, StandardCharsets.UTF_8));
                configuration.setDefaults(defaults);
            }
        }
        // The field is assigned only after loading and defaults succeed, so a reload that throws
        // keeps the previously cached configuration.
        this.configuration = configuration;
    }

    @Override
    public void saveConfig() throws IOException {
        // getConfig loads the file first if nothing is cached yet.
        loader.save(getConfig(), path);
    }

    @Override
    public void saveDefaultConfig() throws IOException {
        saveResource("config.yml", false);
    }
}
