package org.dravavex.server.player;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.dravavex.api.util.PlayerDataKey;
import org.dravavex.api.util.PlayerDataSerializer;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.persistence.NbtFiles;
import org.dravavex.server.persistence.RecoverableFiles;

/**
 * Stores each player's data as a compressed NBT file named after their {@link PlayerDataKey#getStorageId()}.
 */
@RequiredArgsConstructor
public class DefaultPlayerDataSerializer implements PlayerDataSerializer {

    private final Path directory;

    @Override
    public Optional<NbtMap> read(PlayerDataKey key) throws IOException {
        // A missing file yields an empty Optional rather than an exception, so callers treat an
        // absent file as a player with no saved data.
        return RecoverableFiles.read(this.pathFor(key), NbtFiles::readCompressed);
    }

    @Override
    public void write(PlayerDataKey key, NbtMap data) throws IOException {
        // The encoded bytes are handed over together with the decoder, so the file being replaced is
        // checked with the same format that read() uses before it is kept as the backup.
        RecoverableFiles.write(this.pathFor(key), NbtFiles.encodeCompressed(data), NbtFiles::readCompressed);
    }

    private Path pathFor(PlayerDataKey key) {
        Preconditions.checkNotNull(key, "key");
        // Every key maps to one fixed file name, so two keys sharing a storage id share the same
        // file.
        return this.directory.resolve(key.getStorageId() + ".dat");
    }
}
