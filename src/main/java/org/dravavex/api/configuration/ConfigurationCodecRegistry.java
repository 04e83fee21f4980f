package org.dravavex.api.configuration;

import java.util.Map;

import org.dravavex.api.util.Identifier;

/**
 * The codecs a configuration uses for values that are not plain YAML data.
 */
public interface ConfigurationCodecRegistry {

    <T> void registerCodec(Identifier id, Class<T> type, ConfigurationCodec<T> codec);

    /**
     * Turns a value that is not plain YAML data into plain data.
     */
    Map<String, Object> encode(Object value);

    <T> T decode(Map<String, Object> value, Class<T> type);

    boolean isEncoded(Object value, Class<?> type);
}
