/*
 * Holds the LevelDB storage identifier; the private constructor prevents instances.
 */
package org.dravavex.server.level.storage;

import org.dravavex.api.util.Identifier;

public class StorageIds {
    public static final Identifier LEVELDB = Identifier.parse("minecraft:leveldb");

    private StorageIds() {
        throw new UnsupportedOperationException();
    }
}
