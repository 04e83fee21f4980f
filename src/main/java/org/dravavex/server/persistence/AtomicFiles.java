package org.dravavex.server.persistence;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Replaces files in one step: content goes to a temporary file beside the target, which is then
 * moved over it, so a reader sees either the old or the new content.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AtomicFiles {

    public static void write(Path target, byte[] content) throws IOException {
        // Made absolute so that a bare file name still has a parent directory.
        Path directory = target.toAbsolutePath().getParent();
        Files.createDirectories(directory);
        // Created in the target's directory, as an atomic move can't cross file stores; the
        // target's name is its prefix.
        Path temporary = Files.createTempFile(directory, target.getFileName().toString(), ".tmp");
        try {
            Files.write(temporary, content);
            // Throws if the file system can't move atomically, and the target then keeps its old
            // content.
            Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temporary file is gone and this does nothing; after a
            // failure it removes the leftover.
            Files.deleteIfExists(temporary);
        }
    }

    public static void write(Path target, String content) throws IOException {
        // Strings are always stored as UTF-8.
        write(target, content.getBytes(StandardCharsets.UTF_8));
    }
}
