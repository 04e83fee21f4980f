package org.dravavex.server.configuration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.dravavex.api.configuration.Configuration;
import org.dravavex.api.configuration.ConfigurationPath;
import org.dravavex.api.level.Difficulty;
import org.dravavex.api.player.GameMode;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.configuration.file.YamlConfigurationLoader;
import org.dravavex.server.configuration.type.LevelDimension;
import org.dravavex.server.configuration.validation.ConfigurationProblem;
import org.dravavex.server.configuration.validation.ConfigurationValidationException;
import org.dravavex.server.configuration.validation.SettingsValidation;
import org.dravavex.server.persistence.AtomicFiles;

import tools.jackson.databind.node.ObjectNode;

/**
 * Owner of the server's external runtime configuration surfaces.
 *
 * <p>All reads and replacements operate on one immutable snapshot. A snapshot is only published after
 * every participating surface has been loaded and validated, so callers never observe a mixed
 * generation of server configuration.
 */
public class ServerConfigurations {

    private final ServerFileLayout layout;
    private final Path propertiesPath;
    private volatile Snapshot snapshot;

    private ServerConfigurations(ServerFileLayout layout, Snapshot snapshot) {
        this.layout = layout;
        this.propertiesPath = layout.properties();
        this.snapshot = snapshot;
    }

    public static ServerConfigurations load(ServerFileLayout layout) {
        Objects.requireNonNull(layout, "layout");
        ServerConfigurations configuration = new ServerConfigurations(layout, readSnapshot(layout, true, Set.of()));
        configuration.saveProperties(configuration.snapshot.properties());
        return configuration;
    }

    /**
     * Re-reads every settings surface and publishes the result only if the whole generation is valid.
     * Restart-required changes, including the configured level set, are refused.
     */
    public synchronized void reload() {
        Snapshot replacement = readSnapshot(layout, false, snapshot.runtimeSettings().keySet());
        requireReloadable(snapshot, replacement);
        this.snapshot = replacement;
    }

    /**
     * The settings of config/cloudburst-level-defaults.yml, which every level starts from.
     */
    public LevelConfiguration getLevelDefaults() {
        return snapshot.defaults();
    }

    public LevelConfiguration getLevelConfiguration(String name) {
        LevelConfiguration settings = snapshot.runtimeSettings().get(Objects.requireNonNull(name, "name"));
        if (settings == null) {
            throw new IllegalStateException("Settings have not been initialized for level: " + name);
        }
        return settings;
    }

    public synchronized void initializeLevelConfiguration(String name) {
        Snapshot current = snapshot;
        if (current.runtimeSettings().containsKey(name)) {
            return;
        }
        try {
            Configuration defaults = new YamlConfigurationLoader().create();
            Map<?, ?> values = ServerConfigurationMappers.SETTINGS.convertValue(current.defaults(), Map.class);
            values.forEach((key, value) -> defaults.set(ConfigurationPath.key(key.toString()), value));
            LevelConfiguration settings = LevelConfigurationFiles.level(layout.level(name), defaults);
            Map<String, LevelConfiguration> runtime = new LinkedHashMap<>(current.runtimeSettings());
            runtime.put(name, settings);
            snapshot = new Snapshot(current.properties(), current.global(), current.defaults(), current.levels(), Map.copyOf(runtime));
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to load settings for level " + name, e);
        }
    }

    public synchronized void createLevelConfiguration(String name) {
        try {
            ConfigurationTemplates.ensure(layout.level(name), "cloudburst-level.yml", snapshot.global().getSettings().getLanguage(), true);
            initializeLevelConfiguration(name);
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to create settings for level " + name, e);
        }
    }

    // Accessors for the flat vanilla properties.
    public String getMotd() { return this.snapshot.properties().getMotd(); }
    public void setMotd(String value) { updateProperties(properties -> properties.modifyMotd(value)); }
    public String getSubMotd() { return this.snapshot.properties().getSubMotd(); }
    public void setSubMotd(String value) { updateProperties(properties -> properties.modifySubMotd(value)); }
    public int getServerPort() { return this.snapshot.properties().getServerPort(); }
    public String getServerIp() { return this.snapshot.properties().getServerIp(); }
    public int getViewDistance() { return this.snapshot.properties().getViewDistance(); }
    public boolean isAchievements() { return this.snapshot.properties().isAchievements(); }
    public boolean isAnnouncePlayerAchievements() { return this.snapshot.properties().isAnnouncePlayerAchievements(); }
    public int getMaxPlayers() { return this.snapshot.properties().getMaxPlayers(); }
    public boolean isHardcore() { return this.snapshot.properties().isHardcore(); }
    public boolean isSpawnAnimals() { return this.snapshot.properties().isSpawnAnimals(); }
    public boolean isSpawnMobs() { return this.snapshot.properties().isSpawnMobs(); }
    public boolean isAllowFlight() { return this.snapshot.properties().isAllowFlight(); }
    public boolean isWhiteList() { return this.snapshot.properties().isWhiteList(); }
    public void setWhitelist(boolean value) { updateProperties(properties -> properties.modifyWhitelist(value)); }
    public String getDefaultLevel() { return this.snapshot.properties().getDefaultLevel(); }
    public int getSpawnProtection() { return this.snapshot.properties().getSpawnProtection(); }
    public boolean isForceGamemode() { return this.snapshot.properties().isForceGamemode(); }
    public boolean isPVP() { return this.snapshot.properties().isPvp(); }
    public boolean isGenerateStructures() { return this.snapshot.properties().isGenerateStructures(); }
    public boolean isAllowNether() { return this.snapshot.properties().isAllowNether(); }
    public boolean isAllowEnd() { return this.snapshot.properties().isAllowEnd(); }
    public boolean isAutoSave() { return this.snapshot.properties().isAutoSave(); }
    public boolean isForceResources() { return this.snapshot.properties().isForceResources(); }
    public boolean isXboxAuth() { return this.snapshot.properties().isXboxAuth(); }
    public GameMode getGamemode() { return GameMode.from(this.snapshot.properties().getGamemode()); }
    public void setGamemode(GameMode gameMode) { updateProperties(properties -> properties.modifyGamemode(gameMode.getVanillaId())); }
    public Difficulty getDifficulty() { return Difficulty.fromId(this.snapshot.properties().getDifficulty()); }
    public void setDifficulty(Difficulty difficulty) { updateProperties(properties -> properties.modifyDifficulty(difficulty)); }

    public GlobalConfiguration.Timings getTimings() { return this.snapshot.global().getTimings(); }
    public GlobalConfiguration.Settings getSettings() { return this.snapshot.global().getSettings(); }
    public GlobalConfiguration.Network getNetwork() { return this.snapshot.global().getNetwork(); }
    public GlobalConfiguration.LevelStorage getLevelStorage() { return this.snapshot.global().getLevelStorage(); }
    public GlobalConfiguration.ChunkGeneration getChunkGeneration() { return this.snapshot.global().getChunkGeneration(); }
    public GlobalConfiguration.ChunkSystem getChunkSystem() { return this.snapshot.global().getChunkSystem(); }
    public GlobalConfiguration.Player getPlayer() { return this.snapshot.global().getPlayer(); }
    public Map<String, LevelDefinition> getLevels() { return this.snapshot.levels(); }
    public GlobalConfiguration.TicksPer getTicksPer() { return this.snapshot.global().getTicksPer(); }
    public GlobalConfiguration.Debug getDebug() { return this.snapshot.global().getDebug(); }
    public GlobalConfiguration.Movement getMovement() { return this.snapshot.global().getMovement(); }
    public GlobalConfiguration.Interaction getInteraction() { return this.snapshot.global().getInteraction(); }
    /** Raw root node of the global settings, for diagnostics. */
    public ObjectNode diagnosticSettings() { return this.snapshot.global().getRootNode(); }

    private synchronized void updateProperties(Consumer<DedicatedServerProperties> update) {
        Snapshot current = this.snapshot;
        DedicatedServerProperties replacement = ServerConfigurationMappers.PROPERTIES.convertValue(current.properties(), DedicatedServerProperties.class);
        update.accept(replacement);
        SettingsValidation.validate(propertiesPath, replacement);
        saveProperties(replacement);
        this.snapshot = new Snapshot(replacement, current.global(), current.defaults(), current.levels(), current.runtimeSettings());
    }

    private void saveProperties(DedicatedServerProperties values) {
        try {
            AtomicFiles.write(propertiesPath, ServerConfigurationMappers.PROPERTIES.writeValueAsString(values));
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to save server properties: " + propertiesPath, e);
        }
    }

    private static Snapshot readSnapshot(ServerFileLayout layout, boolean create, Set<String> additionalLevels) {
        Path propertiesPath = layout.properties();
        if (!create && !Files.exists(propertiesPath)) {
            throw new ConfigurationValidationException(
                    propertiesPath,
                    List.of(new ConfigurationProblem(
                            "<document>", null, "must exist before reloading")));
        }
        DedicatedServerProperties properties;
        try {
            properties = Files.exists(propertiesPath)
                    ? ServerConfigurationMappers.PROPERTIES.readValue(propertiesPath.toFile(), DedicatedServerProperties.class)
                    : new DedicatedServerProperties();
        } catch (RuntimeException e) {
            throw SettingsValidation.mappingFailure(propertiesPath, e);
        }
        SettingsValidation.validate(propertiesPath, properties);

        try {
            Path globalFile = layout.global();
            ConfigurationTemplates.ensure(globalFile, "cloudburst-global.yml", "en_US", create);
            GlobalConfiguration global = GlobalConfiguration.fromFile(globalFile);
            requirePrimaryLevel(propertiesPath, properties, global.getLevels());

            Configuration defaults = LevelConfigurationFiles.defaults(layout.levelDefaults(), global.getSettings().getLanguage(), create);
            LevelConfiguration resolvedDefaults = LevelConfigurationFiles.resolve(layout.levelDefaults(), defaults);
            Map<String, LevelDefinition> levels = new LinkedHashMap<>();
            Map<String, LevelConfiguration> runtimeSettings = new LinkedHashMap<>();
            for (var entry : global.getLevels().entrySet()) {
                LevelConfiguration settings = LevelConfigurationFiles.level(layout.level(entry.getKey()), defaults);
                levels.put(entry.getKey(), entry.getValue());
                runtimeSettings.put(entry.getKey(), settings);
            }
            for (String name : additionalLevels) {
                if (!runtimeSettings.containsKey(name)) {
                    runtimeSettings.put(name, LevelConfigurationFiles.level(layout.level(name), defaults));
                }
            }
            return new Snapshot(properties, global, resolvedDefaults, Collections.unmodifiableMap(levels), Map.copyOf(runtimeSettings));
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to read server settings in " + layout.directory(), e);
        }
    }

    private static void requirePrimaryLevel(Path propertiesPath, DedicatedServerProperties properties, Map<String, LevelDefinition> levels) {
        String name = properties.getDefaultLevel();
        LevelDefinition primary = levels.get(name);
        if (primary == null || primary.getDimension() != LevelDimension.OVERWORLD) {
            throw new ConfigurationValidationException(
                    propertiesPath,
                    List.of(new ConfigurationProblem(
                            "default-level", name, "must name a configured Overworld level")));
        }
    }

    private void requireReloadable(Snapshot current, Snapshot replacement) {
        List<ConfigurationProblem> problems = new ArrayList<>();
        if (!Objects.equals(current.properties(), replacement.properties())) {
            Map<?, ?> before = ServerConfigurationMappers.SETTINGS.convertValue(current.properties(), Map.class);
            Map<?, ?> after = ServerConfigurationMappers.SETTINGS.convertValue(replacement.properties(), Map.class);
            for (Map.Entry<?, ?> entry : after.entrySet()) {
                if (!Objects.equals(before.get(entry.getKey()), entry.getValue())) {
                    String path = entry.getKey().toString().replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase(Locale.ROOT);
                    problems.add(new ConfigurationProblem(path, entry.getValue(), "requires a server restart"));
                }
            }
            throw new ConfigurationValidationException(propertiesPath, problems);
        }
        GlobalConfiguration before = current.global();
        GlobalConfiguration after = replacement.global();
        checkRestart(problems, "settings", before.getSettings(), after.getSettings());
        checkRestart(problems, "network", before.getNetwork(), after.getNetwork());
        checkRestart(problems, "level-storage", before.getLevelStorage(), after.getLevelStorage());
        checkRestart(problems, "chunk-generation", before.getChunkGeneration(), after.getChunkGeneration());
        checkRestart(problems, "chunk-system", before.getChunkSystem(), after.getChunkSystem());
        checkRestart(problems, "player", before.getPlayer(), after.getPlayer());
        checkRestart(problems, "timings", before.getTimings(), after.getTimings());
        checkRestart(problems, "ticks-per", before.getTicksPer(), after.getTicksPer());
        checkRestart(problems, "debug", before.getDebug(), after.getDebug());
        checkRestart(problems, "levels", before.getLevels(), after.getLevels());
        // The rewind history size is the only movement setting that requires a restart to change.
        checkRestart(problems, "movement.rewind-history-size",
                before.getMovement().getRewindHistorySize(), after.getMovement().getRewindHistorySize());
        if (!problems.isEmpty()) {
            throw new ConfigurationValidationException(layout.global(), problems);
        }
    }

    private static void checkRestart(List<ConfigurationProblem> problems,
                                     String path, Object before, Object after) {
        if (!Objects.equals(before, after)) {
            problems.add(new ConfigurationProblem(path, after, "requires a server restart"));
        }
    }

    private record Snapshot(DedicatedServerProperties properties,
                            GlobalConfiguration global,
                            LevelConfiguration defaults,
                            Map<String, LevelDefinition> levels,
                            Map<String, LevelConfiguration> runtimeSettings) {}
}
