/*
 * Hands out map IDs from a counter that only moves upward, and keeps the next free ID in
 * idcounts.dat inside the given directory. The constructor starts from the larger of the caller's
 * minimum and the stored value. isReserved reports every ID below that counter. allocate writes
 * the advanced counter to disk before it moves it in memory.
 */
package org.dravavex.server.map;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dravavex.nbt.NbtMap;
import org.dravavex.server.persistence.AtomicFiles;
import org.dravavex.server.persistence.NbtFiles;

/**
 * Reserves unique map IDs and persists the next free ID.
 */
public class MapIdAllocator {
    private final Path counterFile;

    private long nextId;

    /**
     * Throws IOException when the file exists but its nextId entry is missing, is not a long or is
     * negative.
     */
    public MapIdAllocator(Path directory, long minimumNextId) throws IOException {
        if (minimumNextId < 0) {
            throw new IllegalArgumentException("Minimum map ID must not be negative");
        }
        this.counterFile = directory.resolve("idcounts.dat");
        this.nextId = minimumNextId;
        if (Files.exists(this.counterFile)) {
            NbtMap counter = NbtFiles.readCompressed(this.counterFile);
            if (!(counter.get("nextId") instanceof Long next) || next < 0) {
                throw new IOException("Invalid map ID counter");
            }
            this.nextId = Math.max(this.nextId, next);
        }
    }

    /**
     * Whether the ID can belong to existing map data and therefore must not be reused.
     */
    public boolean isReserved(long id) {
        return id >= 0 && id < this.nextId;
    }

    /**
     * Reserves consecutive IDs and returns them in order.
     */
    public long[] allocate(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("Map ID count must not be negative");
        }

        long[] ids = new long[count];
        // addExact throws ArithmeticException on overflow before any ID is handed out or the file
        // is touched.
        long updated = Math.addExact(this.nextId, count);

        for (int i = 0; i < count; i++) {
            // For example, with nextId 5 and count 3 this yields 5, 6 and 7, and 8 is stored.
            ids[i] = this.nextId + i;
        }
        // A zero count returns an empty array and skips the disk write.
        if (count == 0) {
            return ids;
        }

        try {
            NbtMap counter = NbtMap.builder()
                    .putLong("nextId", updated)
                    .build();
            AtomicFiles.write(this.counterFile, NbtFiles.encodeCompressed(counter));
            // The in-memory counter advances only after the write succeeds. On a failed write
            // nextId stays as it was, and the same IDs are offered on the next call.
            this.nextId = updated;
            return ids;
        } catch (IOException e) {
            throw new IllegalStateException("Could not reserve map IDs", e);
        }
    }
}
