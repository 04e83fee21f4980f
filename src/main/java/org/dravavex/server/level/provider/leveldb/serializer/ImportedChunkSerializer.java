/*
 * Stores imported chunk records in LevelDB as concatenated little-endian NBT compounds, and
 * deletes a key whenever its record list is empty. `serialize` writes entities, block entities and
 * pending ticks for one chunk into a caller's batch. `relocateEntities` scans every entity record
 * and moves entities stored under the wrong chunk key to the chunk their position belongs to. It
 * refuses targets that have no terrain version record and applies all changes in one batch.
 */
package org.dravavex.server.level.provider.leveldb.serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;
import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.math.vector.Vector2i;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.level.provider.ImportedChunk;
import org.dravavex.server.level.provider.leveldb.LevelDBKey;
import org.dravavex.server.level.provider.migration.ImportedEntityData;
import org.iq80.leveldb.DB;
import org.iq80.leveldb.DBIterator;
import org.iq80.leveldb.WriteBatch;

@Log4j2
@UtilityClass
public class ImportedChunkSerializer {

    /**
     * Pending ticks are written as a single compound only when their `tickList` has entries;
     * otherwise the key is deleted.
     */
    public void serialize(WriteBatch batch, int chunkX, int chunkZ, ImportedChunk chunk) throws IOException {
        write(batch, LevelDBKey.ENTITIES.getKey(chunkX, chunkZ), chunk.entities());
        write(batch, LevelDBKey.BLOCK_ENTITIES.getKey(chunkX, chunkZ), chunk.blockEntities());
        write(batch, LevelDBKey.PENDING_TICKS.getKey(chunkX, chunkZ),
                chunk.pendingTicks().getList("tickList", NbtType.COMPOUND).isEmpty()
                        ? List.of()
                        : List.of(chunk.pendingTicks()));
    }

    /**
     * The first pass scans the whole database. `updates` collects complete replacement lists per
     * chunk, and `additions` collects the moved entities grouped by their owning chunk.
     */
    public void relocateEntities(DB database) throws IOException {
        Map<Vector2i, List<NbtMap>> updates = new HashMap<>();
        Map<Vector2i, List<NbtMap>> additions = new HashMap<>();
        int moved = 0;
        try (DBIterator iterator = database.iterator()) {
            iterator.seekToFirst();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                byte[] key = entry.getKey();
                // Entity records use 9-byte chunk keys tagged with 50
                if (key.length != 9 || key[8] != 50) {
                    continue;
                }
                // Entity keys hold the chunk x and z as little-endian ints, followed by the tag
                // byte.
                ByteBuffer keyBuffer = ByteBuffer.wrap(key).order(ByteOrder.LITTLE_ENDIAN);
                Vector2i stored = Vector2i.from(keyBuffer.getInt(), keyBuffer.getInt());
                List<NbtMap> entities = readRecords(entry.getValue());
                List<NbtMap> kept = new ArrayList<>();
                for (NbtMap entity : entities) {
                    Vector2i owner = ImportedEntityData.chunkPosition(entity);
                    if (owner.equals(stored)) {
                        kept.add(entity);
                    } else {
                        additions.computeIfAbsent(owner, ignored -> new ArrayList<>()).add(entity);
                        moved++;
                    }
                }
                // Only chunks that lost an entity are rewritten. An empty kept list makes `write`
                // delete that key.
                if (kept.size() != entities.size()) {
                    updates.put(stored, kept);
                }
            }
        }
        // If nothing moved, the database is left untouched.
        if (moved == 0) {
            return;
        }
        for (var entry : additions.entrySet()) {
            Vector2i owner = entry.getKey();
            int chunkX = owner.getX();
            int chunkZ = owner.getY();
            // A target with neither version key aborts the whole relocation before anything is
            // written.
            if (database.get(LevelDBKey.VERSION.getKey(chunkX, chunkZ)) == null
                    && database.get(LevelDBKey.VERSION_OLD.getKey(chunkX, chunkZ)) == null) {
                throw new IOException("Imported entity targets a chunk without terrain: "
                        + chunkX + "," + chunkZ);
            }
            // If the target also lost entities, its kept list is extended. Otherwise its stored
            // records are loaded first so they survive the rewrite. For example, an entity stored
            // at (0,0) but owned by (1,0) leaves (0,0) without it and appends it to the existing
            // records of (1,0).
            List<NbtMap> kept = updates.get(owner);
            if (kept == null) {
                kept = new ArrayList<>(readRecords(database.get(LevelDBKey.ENTITIES.getKey(chunkX, chunkZ))));
                updates.put(owner, kept);
            }
            kept.addAll(entry.getValue());
        }
        // One batch applies every rewrite and deletion together.
        try (WriteBatch batch = database.createWriteBatch()) {
            for (var update : updates.entrySet()) {
                Vector2i owner = update.getKey();
                write(batch, LevelDBKey.ENTITIES.getKey(owner.getX(), owner.getY()), update.getValue());
            }
            database.write(batch);
        }
        log.debug("Corrected imported entity chunk assignments: {}", moved);
    }

    /**
     * A missing value reads as no records. Otherwise compounds are read back to back until the
     * input is exhausted, and any non-compound tag fails.
     */
    private List<NbtMap> readRecords(byte @Nullable [] data)
            throws IOException {
        if (data == null) {
            return List.of();
        }
        List<NbtMap> records = new ArrayList<>();
        try (ByteArrayInputStream input = new ByteArrayInputStream(data);
             NBTInputStream reader = NbtUtils.createReaderLE(input)) {
            while (input.available() > 0) {
                if (!(reader.readTag() instanceof NbtMap record)) {
                    throw new IOException("Imported entity records must be compounds");
                }
                records.add(record);
            }
        }
        return records;
    }

    /**
     * An empty list deletes the key instead of storing empty bytes. Otherwise each record is
     * written as one tag, back to back.
     */
    private void write(WriteBatch batch, byte[] key, List<NbtMap> records) throws IOException {
        if (records.isEmpty()) {
            batch.delete(key);
            return;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (NBTOutputStream writer = NbtUtils.createWriterLE(output)) {
            for (NbtMap record : records) {
                writer.writeTag(record);
            }
        }
        batch.put(key, output.toByteArray());
    }
}
