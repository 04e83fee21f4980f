/*
 * Checks that invalid settings are reported as problems that each carry a setting path, both from
 * the properties mapping and from a global YAML file, and that a mapping failure is turned into
 * such a problem.
 */
package org.dravavex.server.configuration.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.dravavex.server.configuration.DedicatedServerProperties;
import org.dravavex.server.configuration.GlobalConfiguration;
import org.dravavex.server.configuration.ServerConfigurationMappers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsValidationTest {

    private static final Path FILE = Path.of("settings.yml");

    @Test
    void eachRefusedValueIsReportedWithItsPath() {
        // Port 0, no players and a blank level name are refused, while the motd is accepted, so
        // three problems are expected.
        DedicatedServerProperties properties = ServerConfigurationMappers.PROPERTIES.convertValue(
                Map.of("server-port", "0", "max-players", "0", "default-level", " ", "motd", "Hello"),
                DedicatedServerProperties.class);

        ConfigurationValidationException failure = assertThrows(ConfigurationValidationException.class,
                () -> SettingsValidation.validate(FILE, properties));
        // Problems are listed in the order the settings are checked.
        assertEquals(List.of("server-port", "max-players", "default-level"),
                failure.getProblems().stream().map(ConfigurationProblem::path).toList());
    }

    @Test
    void missingGroupsAndBlankKeysAreRefused(@TempDir Path directory) throws IOException {
        Path file = directory.resolve("global.yml");
        // Only settings, movement and levels are given, and the single level's key is a space.
        Files.writeString(file, """
                config-version: 1
                settings:
                  language: en_US
                movement:
                  rewind-history-size: 40
                levels:
                  ' ':
                    dimension: overworld
                """);

        ConfigurationValidationException failure = assertThrows(ConfigurationValidationException.class,
                () -> GlobalConfiguration.fromFile(file));
        List<String> paths = failure.getProblems().stream().map(ConfigurationProblem::path).toList();
        // Each missing group is reported once, and the blank key's path is "levels." followed by
        // the key itself.
        assertEquals(List.of("timings", "network", "level-storage", "chunk-generation", "chunk-system", "player",
                "ticks-per", "debug", "interaction", "levels. "), paths);
    }

    @Test
    void aMappingFailureNamesTheSettingAndTheValue() {
        // "far" is not a number, so mapping the view distance fails before any validation runs.
        RuntimeException failure = assertThrows(RuntimeException.class, () -> ServerConfigurationMappers.PROPERTIES
                .convertValue(Map.of("view-distance", "far"), DedicatedServerProperties.class));

        // mappingFailure turns that exception into a single problem that carries the setting's
        // path and its raw value.
        ConfigurationProblem problem = SettingsValidation.mappingFailure(FILE, failure).getProblems().getFirst();
        assertEquals("view-distance", problem.path());
        assertEquals("far", problem.value());
    }
}
