/*
 * Keeps a target file next to a sibling copy with an "_old" suffix, so a failed decode can fall
 * back to the last contents known to decode. write checks the current target with the caller's
 * decoder before overwriting it. A valid target is copied to the backup, and an invalid one is
 * copied aside as a uniquely named ".corrupt-" file. read tries the target, then the backup, and
 * rewrites the target from the backup when that works. Both paths go through decode, which turns a
 * null result or a runtime exception into an IOException.
 */
package org.dravavex.server.persistence;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Reads and writes persistence files, keeping a backup copy to recover from.
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class RecoverableFiles {

    public static <T> Optional<T> read(Path target, Decoder<T> decoder) throws IOException {
        Path backup = backup(target);
        if (Files.notExists(target) && Files.notExists(backup)) {
            return Optional.empty();
        }
        try {
            return Optional.of(decode(target, decoder));
        } catch (IOException primaryFailure) {
            T recovered;
            try {
                recovered = decode(backup, decoder);
            } catch (IOException backupFailure) {
                primaryFailure.addSuppressed(backupFailure);
                throw new IOException("Neither primary nor backup data is usable: " + target, primaryFailure);
            }
            if (Files.exists(target)) {
                preserveCorrupt(target);
            }
            // The raw backup bytes are written back rather than a re-encoding, so the restored
            // target is byte-identical to the backup.
            AtomicFiles.write(target, Files.readAllBytes(backup));
            log.warn("Recovered {} from {}", target, backup);
            return Optional.of(recovered);
        }
    }

    public static void write(Path target, byte[] content, Decoder<?> decoder) throws IOException {
        if (Files.exists(target)) {
            boolean valid;
            try {
                decode(target, decoder);
                valid = true;
            } catch (IOException failure) {
                valid = false;
                preserveCorrupt(target);
            }
            // A target that fails to decode is never rotated into the backup, so the backup keeps
            // the last version that decoded.
            if (valid) {
                AtomicFiles.write(backup(target), Files.readAllBytes(target));
            }
        }
        AtomicFiles.write(target, content);
    }

    private static Path backup(Path target) {
        return target.resolveSibling(target.getFileName() + "_old");
    }

    private static void preserveCorrupt(Path target) throws IOException {
        // A random UUID suffix keeps repeated corruptions from colliding with an earlier preserved
        // copy, since Files.copy without REPLACE_EXISTING fails if the destination exists.
        Path preserved = target.resolveSibling(target.getFileName() + ".corrupt-" + UUID.randomUUID());
        Files.copy(target, preserved);
        log.warn("Preserved corrupt data from {} as {}", target, preserved);
    }

    private static <T> T decode(Path path, Decoder<T> decoder) throws IOException {
        try {
            return Objects.requireNonNull(decoder.read(path), "decoded data");
        } catch (RuntimeException failure) {
            throw new IOException("Invalid stored data: " + path, failure);
        }
    }

    @FunctionalInterface
    public interface Decoder<T> {

        T read(Path path) throws IOException;
    }
}
