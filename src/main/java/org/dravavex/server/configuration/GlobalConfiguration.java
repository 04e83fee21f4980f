package org.dravavex.server.configuration;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.dravavex.api.configuration.Configuration;
import org.dravavex.server.configuration.file.YamlConfigurationLoader;
import org.dravavex.server.configuration.validation.ConfigurationValidationException;
import org.dravavex.server.configuration.validation.SettingConstraint;
import org.dravavex.server.configuration.validation.SettingsValidation;

import tools.jackson.databind.PropertyNamingStrategies;
import tools.jackson.databind.annotation.JsonNaming;
import tools.jackson.databind.node.ObjectNode;

/**
 * The server-wide settings of {@code config/cloudburst-global.yml}, one group per section.
 */
@Getter
@ToString
@JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class GlobalConfiguration {
    private int configVersion;
    private Settings settings;
    private Timings timings;
    private Network network;
    private LevelStorage levelStorage;
    private ChunkGeneration chunkGeneration;
    private ChunkSystem chunkSystem;
    private Player player;
    private TicksPer ticksPer;
    private Debug debug;
    private Movement movement;
    private Interaction interaction;
    private Map<String, LevelDefinition> levels;
    @JsonIgnore
    @ToString.Exclude
    private transient ObjectNode rootNode;

    /**
     * Reads, maps and validates the file; a wrong config-version, an unknown key or a refused
     * value ends in a ConfigurationValidationException naming the file.
     */
    public static GlobalConfiguration fromFile(Path file) throws IOException {
        Configuration document = new YamlConfigurationLoader().load(file);
        ConfigurationVersions.requireCurrent(file, document);
        GlobalConfiguration configuration;
        ObjectNode root;
        try {
            root = ServerConfigurationMappers.SETTINGS.valueToTree(document.getValues(false));
            configuration = ServerConfigurationMappers.SETTINGS.treeToValue(root, GlobalConfiguration.class);
        } catch (ConfigurationValidationException e) {
            throw e;
        } catch (RuntimeException e) {
            throw SettingsValidation.mappingFailure(file, e);
        }
        configuration.rootNode = root;
        SettingsValidation.validate(file, configuration);
        return configuration;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class Settings {
        @SettingConstraint(nonBlank = true)
        private String language;
    }

    @EqualsAndHashCode
    @ToString
    public static class Timings {
    }

    @EqualsAndHashCode
    @ToString
    public static class Network {
    }

    @EqualsAndHashCode
    @ToString
    public static class LevelStorage {
    }

    @EqualsAndHashCode
    @ToString
    public static class ChunkGeneration {
    }

    @EqualsAndHashCode
    @ToString
    public static class ChunkSystem {
    }

    @EqualsAndHashCode
    @ToString
    public static class Player {
    }

    @EqualsAndHashCode
    @ToString
    public static class TicksPer {
    }

    @EqualsAndHashCode
    @ToString
    public static class Debug {
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class Movement {
        @SettingConstraint(min = 1, max = 1200)
        private int rewindHistorySize;
    }

    @EqualsAndHashCode
    @ToString
    public static class Interaction {
    }
}
