/*
 * Reads actor and other per-chunk compound records for one dimension of an opened LevelDB
 * database, decoding each stored value as a run of little-endian NBT compounds. readEntities first
 * takes the compounds stored directly in the chunk's tag 0x32 record. It then follows the chunk's
 * actor index, where each eight-byte storage key names a separate record that must hold exactly
 * one compound. One set of UniqueID values spans both passes and rejects any repeat.
 * readBlockEntities returns only the compounds in the chunk's tag 0x31 record. All keys come from
 * LevelDBImportKeys, so the dimension given at construction decides their layout.
 */
package org.dravavex.server.level.provider.migration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.nbt.NbtUtils;
import org.iq80.leveldb.DB;

public class LevelDBEntityReader {

    private final DB database;
    private final int dimension;

    public LevelDBEntityReader(DB database, int dimension) {
        this.database = Objects.requireNonNull(database, "database");
        this.dimension = dimension;
    }

    public List<NbtMap> readEntities(int chunkX, int chunkZ) throws IOException {
        // Copied into a new ArrayList because compounds returns an immutable empty list when the
        // record is absent, and index entries are appended below.
        var entities = new ArrayList<>(compounds(database.get(LevelDBImportKeys.key(chunkX, chunkZ, dimension, 0x32))));
        var ids = new HashSet<Long>();
        for (NbtMap entity : entities) {
            // Inline compounds without a long UniqueID pass unchecked; present IDs are recorded so
            // the index pass can detect clashes with them too.
            if (entity.containsKey("UniqueID", NbtType.LONG) && !ids.add(entity.getLong("UniqueID"))) {
                throw new IOException("Duplicate imported actor ID: " + entity.getLong("UniqueID"));
            }
        }
        var index = database.get(LevelDBImportKeys.actorIndex(chunkX, chunkZ, dimension));
        // Without an index record the inline compounds are the whole result.
        if (index == null) {
            return entities;
        }
        // The index is a flat run of eight-byte keys: 24 bytes hold three keys, while a 20-byte
        // index is rejected.
        if (index.length % LevelDBImportKeys.ACTOR_STORAGE_KEY_SIZE != 0) {
            throw new IOException("Invalid LevelDB actor index length");
        }
        var storageKeys = new HashSet<String>();
        for (int i = 0; i < index.length; i += LevelDBImportKeys.ACTOR_STORAGE_KEY_SIZE) {
            byte[] storageKey = Arrays.copyOfRange(index, i, i + LevelDBImportKeys.ACTOR_STORAGE_KEY_SIZE);
            // Hex text gives the set a value-based key, since byte arrays compare by identity.
            String key = HexFormat.of().formatHex(storageKey);
            if (!storageKeys.add(key)) {
                throw new IOException("Duplicate imported actor storage key: " + key);
            }
            var records = compounds(database.get(LevelDBImportKeys.actor(storageKey)));
            // An absent actor record decodes to an empty list, so it fails here just like a record
            // with several compounds or no long UniqueID.
            if (records.size() != 1 || !records.getFirst().containsKey("UniqueID", NbtType.LONG)) {
                throw new IOException("Missing or invalid imported actor at storage key: " + key);
            }
            NbtMap record = records.getFirst();
            if (!ids.add(record.getLong("UniqueID"))) {
                throw new IOException("Duplicate imported actor ID: " + record.getLong("UniqueID"));
            }
            entities.add(record);
        }
        return entities;
    }

    public List<NbtMap> readBlockEntities(int chunkX, int chunkZ) throws IOException {
        return compounds(database.get(LevelDBImportKeys.key(chunkX, chunkZ, dimension, 0x31)));
    }

    /**
     * Reads back-to-back compounds until the buffer is drained; null gives an immutable empty
     * list, and any tag that is not a compound fails the whole record.
     */
    private static List<NbtMap> compounds(byte @Nullable [] data) throws IOException {
        if (data == null) {
            return List.of();
        }
        List<NbtMap> entities = new ArrayList<>();
        try (ByteArrayInputStream in = new ByteArrayInputStream(data);
             NBTInputStream nbt = NbtUtils.createReaderLE(in)) {
            while (in.available() > 0) {
                Object tag = nbt.readTag();
                if (!(tag instanceof NbtMap map)) {
                    throw new IOException("Imported entity data must contain compounds");
                }
                entities.add(map);
            }
            return entities;
        }
    }
}
