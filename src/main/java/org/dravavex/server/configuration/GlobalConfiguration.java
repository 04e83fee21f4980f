/*
 * Reads the YAML settings file into nested section objects: fromFile loads the document, checks
 * its version, turns its values into a Jackson tree, binds that tree to these classes by
 * kebab-case field names, keeps the tree and then validates the result. Field access is used and
 * getters are hidden from Jackson, so each key maps straight to a private field. Section settings
 * are boxed Integer or Boolean, so an absent key leaves null rather than zero or false.
 */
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
    /**
     * Keyed by each name under the levels section.
     */
    private Map<String, LevelDefinition> levels;
    /**
     * The raw tree kept alongside the bound values; it is skipped by Jackson and by toString, and
     * transient keeps it out of Java serialization.
     */
    @JsonIgnore
    @ToString.Exclude
    private transient ObjectNode rootNode;

    /**
     * Reads, maps and validates the file; a wrong config-version, an unknown key or a refused
     * value ends in a ConfigurationValidationException naming the file.
     */
    public static GlobalConfiguration fromFile(Path file) throws IOException {
        // Read errors surface from here as the IOException that fromFile declares.
        Configuration document = new YamlConfigurationLoader().load(file);
        // The version is checked before mapping, so an outdated file fails on its version rather
        // than on keys it no longer matches.
        ConfigurationVersions.requireCurrent(file, document);
        GlobalConfiguration configuration;
        ObjectNode root;
        try {
            // Converting to a tree first lets the same tree be bound and then kept as rootNode.
            root = ServerConfigurationMappers.SETTINGS.valueToTree(document.getValues(false));
            configuration = ServerConfigurationMappers.SETTINGS.treeToValue(root, GlobalConfiguration.class);
        } catch (ConfigurationValidationException e) {
            throw e;
        } catch (RuntimeException e) {
            throw SettingsValidation.mappingFailure(file, e);
        }
        // Set only once binding succeeded, and before validation runs over the bound object.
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

    /**
     * Timings and the other field-less sections bind no keys, so they carry none of the naming or
     * access annotations.
     */
    @EqualsAndHashCode
    @ToString
    public static class Timings {
    }

    /**
     * loginTimeout is in seconds, from 1 to 600, that is up to ten minutes.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class Network {
        // Seconds a new connection has to log in before it is closed.
        @SettingConstraint(min = 1, max = 600)
        private Integer loginTimeout;
    }

    @EqualsAndHashCode
    @ToString
    public static class LevelStorage {
    }

    @EqualsAndHashCode
    @ToString
    public static class ChunkGeneration {
    }

    /**
     * At the top radius of 32 that is 65 × 65 = 4,225 chunks per level; radius 0 keeps only the
     * spawn chunk.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class ChunkSystem {
        // Each level keeps (2 * radius + 1)^2 chunks around its spawn loaded from the start.
        @SettingConstraint(min = 0, max = 32)
        private Integer spawnChunkRadius;
    }

    /**
     * The cap of 5,000 stays below the roughly 6,000 profiles the 1 MiB file holds.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class Player {
        // usercache.json is capped at 1 MiB, which holds about 6,000 profiles.
        @SettingConstraint(min = 0, max = 5000)
        private Integer savedProfileLimit;
        private Boolean saveOnStopOnly;
    }

    /**
     * For example, 6,000 ticks is five minutes between auto-saves.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    @JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class TicksPer {
        // Ticks between two auto-saves, at 20 ticks a second.
        @SettingConstraint(min = 1)
        private Integer autosave;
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
        private Integer rewindHistorySize;
    }

    @EqualsAndHashCode
    @ToString
    public static class Interaction {
    }
}
