/*
 * Declares a per-provider serializer that reads level metadata from a path into an Optional,
 * starting from given level data, and writes level data back to a path; both calls may throw
 * IOException.
 */
package org.dravavex.server.level.provider;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import org.dravavex.server.level.CloudLevelData;

/**
 * Provider-specific serializer for level metadata.
 */
public interface CloudLevelDataSerializer {

    Optional<CloudLevelData> load(CloudLevelData levelData, Path path) throws IOException;

    void save(CloudLevelData levelData, Path path) throws IOException;
}
