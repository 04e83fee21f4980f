package org.dravavex.api.util;

import java.io.IOException;
import java.util.Optional;

import org.dravavex.nbt.NbtMap;

/**
 * Reads and writes each player's saved data.
 */
public interface PlayerDataSerializer {

    /**
     * The player's data, or empty when it has none saved.
     */
    Optional<NbtMap> read(PlayerDataKey key) throws IOException;

    /**
     * A failure to store reaches the caller as an IOException.
     */
    void write(PlayerDataKey key, NbtMap data) throws IOException;
}
