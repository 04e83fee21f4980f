package org.dravavex.server.level.provider;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Creates world providers for one on-disk save format.
 */
public interface LevelProviderFactory {
    /**
     * Returns whether an existing directory contains this provider's save data.
     */
    boolean isCompatible(String levelId, Path levelsPath);

    /**
     * Opens a world backed by this provider.
     */
    LevelProvider create(CloudLevelProviderContext context) throws IOException;
}
