/*
 * Declares how configuration documents are created empty, read from a path, reader or string, and
 * written back to text or a file, on top of the codec registry for custom values.
 */
package org.dravavex.api.configuration;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;

/**
 * Reads and writes configuration documents.
 */
public interface ConfigurationLoader extends ConfigurationCodecRegistry {

    ConfigurationLoader withOptions(YamlConfigurationOptions options);

    Configuration create();

    Configuration load(Path path) throws IOException;

    Configuration load(Reader reader) throws IOException;

    Configuration parse(String yaml) throws IOException;

    String serialize(Configuration configuration) throws IOException;

    void save(Configuration configuration, Path path) throws IOException;
}
