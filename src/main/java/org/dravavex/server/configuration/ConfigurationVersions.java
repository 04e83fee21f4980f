package org.dravavex.server.configuration;

import java.nio.file.Path;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.configuration.ConfigurationSection;
import org.dravavex.server.configuration.codec.ConfigurationNumbers;
import org.dravavex.server.configuration.validation.ConfigurationProblem;
import org.dravavex.server.configuration.validation.ConfigurationValidationException;

@UtilityClass
public final class ConfigurationVersions {

    public static final int CURRENT = 1;

    public static void requireCurrent(Path file, ConfigurationSection document) {
        Object actual = document.get("config-version", null);
        int version;
        try {
            version = ConfigurationNumbers.integer(actual, "config-version");
        } catch (IllegalArgumentException e) {
            throw invalid(file, actual);
        }
        if (version != CURRENT) throw invalid(file, actual);
    }

    private static ConfigurationValidationException invalid(Path file, Object actual) {
        return new ConfigurationValidationException(file, List.of(new ConfigurationProblem(
                "config-version", actual, "must be " + CURRENT + "; unsupported layouts require manual replacement")));
    }
}
