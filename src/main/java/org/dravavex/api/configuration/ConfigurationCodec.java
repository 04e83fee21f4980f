package org.dravavex.api.configuration;

import java.util.Map;

/**
 * Turns a value into plain configuration data and back.
 */
public interface ConfigurationCodec<T> {

    /**
     * The map holds plain configuration data that decode turns back into a value.
     */
    Map<String, Object> encode(T value);

    T decode(Map<String, Object> values);
}
