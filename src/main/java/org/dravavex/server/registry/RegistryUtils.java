package org.dravavex.server.registry;

import java.io.InputStream;

import lombok.experimental.UtilityClass;

import org.dravavex.api.registry.RegistryException;

/**
 * Reads the data resources that registries are built from.
 */
@UtilityClass
public class RegistryUtils {

    /**
     * Opens a bundled resource by its path, such as {@code data/block_data.json}.
     *
     * @throws RegistryException when the resource is missing
     */
    public InputStream getOrAssertResource(String path) {
        // The class loader resolves the path from the classpath root, so the path takes no leading
        // slash. The caller owns the stream and must close it.
        InputStream stream = RegistryUtils.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) {
            throw new RegistryException("Missing registry resource: " + path);
        }
        return stream;
    }
}
