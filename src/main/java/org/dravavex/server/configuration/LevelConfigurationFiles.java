package org.dravavex.server.configuration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.experimental.UtilityClass;

import org.dravavex.api.configuration.Configuration;
import org.dravavex.server.configuration.file.YamlConfigurationLoader;
import org.dravavex.server.configuration.validation.ConfigurationValidationException;
import org.dravavex.server.configuration.validation.SettingsValidation;

@UtilityClass
public final class LevelConfigurationFiles {

    public Configuration defaults(Path file, String language, boolean create) throws IOException {
        ConfigurationTemplates.ensure(file, "cloudburst-level-defaults.yml", language, create);
        return read(file);
    }

    public LevelConfiguration level(Path file, Configuration defaults) throws IOException {
        Configuration document = Files.notExists(file) ? new YamlConfigurationLoader().create() : read(file);
        document.setDefaults(defaults);
        document.copyDefaults();
        return resolve(file, document);
    }

    public LevelConfiguration resolve(Path file, Configuration document) {
        try {
            LevelConfiguration settings = ServerConfigurationMappers.SETTINGS.convertValue(
                    document.getValues(false), LevelConfiguration.class);
            SettingsValidation.validate(file, settings);
            return settings;
        } catch (ConfigurationValidationException e) {
            throw e;
        } catch (RuntimeException e) {
            throw SettingsValidation.mappingFailure(file, e);
        }
    }

    private Configuration read(Path file) throws IOException {
        Configuration document = new YamlConfigurationLoader().load(file);
        ConfigurationVersions.requireCurrent(file, document);
        return document;
    }
}
