/*
 * Chooses how an existing LevelDB level is decoded, based on its level.dat metadata and an
 * optional user choice, and supplies the matching chunk codec. Storage carrying the expected
 * Cloudburst version is recognised but needs no import, so createCodec refuses it; each other
 * profile maps to its own codec.
 */
package org.dravavex.server.level.provider.migration;

import java.io.IOException;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.level.provider.leveldb.serializer.LevelDBDataSerializer;

public enum LevelDBImportProfile {
    CLOUDBURST,
    BEDROCK,
    NUKKIT;

    public static LevelDBImportProfile detect(NbtMap metadata, @Nullable LevelDBImportProfile selected) throws IOException {
        // The Cloudburst marker is checked before any selected profile; a version that is not an
        // int, or that differs from the serializer's constant, is refused.
        if (metadata.containsKey("CloudburstStorageVersion")) {
            if (!metadata.containsKey("CloudburstStorageVersion", NbtType.INT)
                    || metadata.getInt("CloudburstStorageVersion") != LevelDBDataSerializer.CLOUDBURST_STORAGE_VERSION) {
                throw new IOException("Unsupported Cloudburst storage version");
            }
            return CLOUDBURST;
        }
        if (metadata.containsKey("CloudburstClock")) {
            throw new IOException("Unversioned Cloudburst storage is no longer supported");
        }
        // An explicit selection overrides detection for any level that is not Cloudburst, but
        // CLOUDBURST itself cannot be forced.
        if (selected != null) {
            if (selected == CLOUDBURST) {
                throw new IOException("Cloudburst storage cannot be selected as an import profile");
            }
            return selected;
        }
        // PM1EGen is tested before the version lists, so a level that carries both is treated as
        // NUKKIT.
        if (metadata.containsKey("PM1EGen", NbtType.INT)) {
            return NUKKIT;
        }
        if (metadata.containsKey("lastOpenedWithVersion", NbtType.LIST)
                || metadata.containsKey("MinimumCompatibleClientVersion", NbtType.LIST)) {
            return BEDROCK;
        }
        throw new IOException("Unrecognized LevelDB encoding. Select import-profile: bedrock or nukkit for this level after verifying its encoding");
    }

    public LevelDBChunkCodec createCodec() throws IOException {
        return switch (this) {
            case CLOUDBURST -> throw new IOException("Cloudburst storage does not require import");
            case BEDROCK -> new BedrockLevelDBChunkCodec();
            case NUKKIT -> new NukkitLevelDBChunkCodec();
        };
    }
}
