package org.dravavex.server.level.provider;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.level.CloudLevelLoadRequest;

/**
 * What a provider factory needs to open a level: the request, the folder holding the levels, the
 * data a new level starts with and the executor for storage work.
 */
public record CloudLevelProviderContext(CloudLevelLoadRequest request, Path levelsPath, CloudLevelData initialData,
                                        Executor executor) {
}
