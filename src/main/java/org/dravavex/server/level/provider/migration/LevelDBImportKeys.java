/*
 * Builds the byte keys used to look up chunk, section and actor records in the LevelDB database,
 * and recognises chunk keys while scanning it. A chunk key is the little-endian chunk X and Z,
 * then the dimension only when it is not 0, then a one-byte tag; section keys append a Y byte,
 * actor-index keys put the "digp" prefix before the coordinates, and actor keys join "actorprefix"
 * with a raw storage key.
 */
package org.dravavex.server.level.provider.migration;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Optional;

import lombok.experimental.UtilityClass;

@UtilityClass
public class LevelDBImportKeys {
    /**
     * Eight bytes, the width of a long, for each actor storage key and each actor-index entry.
     */
    public static final int ACTOR_STORAGE_KEY_SIZE = Long.BYTES;

    private static final byte[] ACTOR_INDEX_PREFIX = "digp".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] ACTOR_PREFIX = "actorprefix".getBytes(StandardCharsets.US_ASCII);

    public static byte[] actorIndex(int chunkX, int chunkZ, int dimension) {
        // Four prefix bytes plus X and Z give 12 bytes; a non-zero dimension adds four more,
        // making 16.
        var key = ByteBuffer.allocate(dimension == 0 ? 12 : 16).order(ByteOrder.LITTLE_ENDIAN);
        key.put(ACTOR_INDEX_PREFIX).putInt(chunkX).putInt(chunkZ);
        if (dimension != 0) {
            key.putInt(dimension);
        }
        return key.array();
    }

    public static byte[] actor(byte[] storageKey) {
        Objects.requireNonNull(storageKey, "storageKey");
        if (storageKey.length != ACTOR_STORAGE_KEY_SIZE) {
            throw new IllegalArgumentException("Actor storage keys must contain eight bytes");
        }
        return ByteBuffer.allocate(ACTOR_PREFIX.length + ACTOR_STORAGE_KEY_SIZE)
                .put(ACTOR_PREFIX)
                .put(storageKey)
                .array();
    }

    public static byte[] key(int chunkX, int chunkZ, int dimension, int tag) {
        // With dimension 0 the dimension field is left out, so X, Z and tag make 9 bytes,
        // otherwise 13; the cast keeps only the low byte of the tag.
        var key = ByteBuffer.allocate(dimension == 0 ? 9 : 13).order(ByteOrder.LITTLE_ENDIAN);
        key.putInt(chunkX).putInt(chunkZ);
        if (dimension != 0) {
            key.putInt(dimension);
        }
        return key.put((byte) tag).array();
    }

    public static byte[] section(int chunkX, int chunkZ, int dimension, int sectionY) {
        // The section Y is stored as one signed byte, so only -128 to 127 can be encoded.
        if (sectionY < Byte.MIN_VALUE || sectionY > Byte.MAX_VALUE) {
            throw new IllegalArgumentException("Section Y cannot be encoded: " + sectionY);
        }

        byte[] prefix = key(chunkX, chunkZ, dimension, 0x2f);
        return ByteBuffer.allocate(prefix.length + 1).put(prefix).put((byte) sectionY).array();
    }

    public static Optional<ChunkAddress> storedChunk(byte[] key) {
        // Only 9- and 13-byte keys can be chunk records; section keys, which are one byte longer,
        // and prefixed actor keys return empty.
        if (key.length != 9 && key.length != 13) {
            return Optional.empty();
        }

        int tagOffset = key.length - 1;
        int tag = key[tagOffset] & 0xff;
        // Among chunk-sized keys only tags 0x2c and 0x76 are accepted, so other per-chunk records
        // such as those tagged 0x31, 0x32 or 0x33 are not counted.
        if (tag != 0x2c && tag != 0x76) {
            return Optional.empty();
        }

        ByteBuffer data = ByteBuffer.wrap(key).order(ByteOrder.LITTLE_ENDIAN);
        int x = data.getInt();
        int z = data.getInt();
        // A 13-byte key has its tag at offset 12 and carries a dimension; a 9-byte key defaults to
        // dimension 0.
        int dimension = tagOffset == 12 ? data.getInt() : 0;
        return Optional.of(new ChunkAddress(x, z, dimension));
    }

    public record ChunkAddress(int x, int z, int dimension) {
    }
}
