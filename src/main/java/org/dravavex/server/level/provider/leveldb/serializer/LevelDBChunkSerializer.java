/*
 * Turns a server chunk into LevelDB records and back. serialize runs under the chunk's write lock
 * and only fills a write batch, so the caller decides when the batch is written; deserialize reads
 * each record straight from the database into a builder. The caller checks exists before
 * deserialize, and sections are keyed by their y from the level's lowest section upward. Any
 * failure while reading is reported as a corrupt chunk naming its coordinates and level.
 */
package org.dravavex.server.level.provider.leveldb.serializer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import net.daporkchop.ldbjni.direct.DirectDB;
import net.daporkchop.ldbjni.direct.DirectWriteBatch;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.chunk.BiomeStorage;
import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.ChunkGenerationStatus;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.level.chunk.CloudChunkSection;
import org.dravavex.server.level.chunk.LockedChunk;
import org.dravavex.server.level.provider.leveldb.LevelDBKey;

/**
 * Stores a chunk as the game's LevelDB records: the chunk version, one sub-chunk per non-empty
 * section in the newest section format, the height map with the 3D biomes, the generation
 * status, and the block entities, entities and pending ticks as little-endian NBT.
 */
public final class LevelDBChunkSerializer implements ChunkSerializer {

    public static final LevelDBChunkSerializer INSTANCE = new LevelDBChunkSerializer();
    /**
     * The chunk version written; it is the game's version for 3D biomes and sections below 0.
     */
    private static final byte CHUNK_VERSION = 40;
    /**
     * The section format handed to ChunkSectionSerializers for every sub-chunk written.
     */
    private static final int SECTION_VERSION = 9;

    private LevelDBChunkSerializer() {
    }

    /**
     * True when the database holds the chunk.
     */
    public boolean exists(DirectDB db, int chunkX, int chunkZ) {
        // Either version record counts, so chunks written under the older tag are found too.
        return db.get(LevelDBKey.VERSION.getKey(chunkX, chunkZ)) != null || db.get(LevelDBKey.VERSION_OLD.getKey(chunkX, chunkZ)) != null;
    }

    /**
     * Writes the chunk's records into the batch and marks the chunk saved; records of what the
     * chunk no longer has, such as a section that became empty, are deleted.
     */
    @Override
    public void serialize(DirectWriteBatch batch, Chunk chunk) {
        // Only CloudChunk carries the sections, ticks and generation status to store.
        if (!(chunk instanceof CloudChunk cloud)) {
            throw new IllegalArgumentException("Only server chunks can be stored: " + chunk);
        }
        int x = cloud.getX();
        int z = cloud.getZ();
        // Writing a section compacts its palette, so the chunk is locked against other writers.
        try (LockedChunk ignored = cloud.lockForWrite()) {
            // Writing the version record on every save is what makes exists find the chunk.
            batch.put(LevelDBKey.VERSION.getKey(x, z), new byte[]{CHUNK_VERSION});
            CloudChunkSection[] sections = cloud.getSections();
            // The shift rounds toward negative infinity: a minimum height of -64 gives section -4,
            // so index 0 is stored under y -4.
            int minSectionY = cloud.getMinHeight() >> 4;
            ByteBuf buffer = Unpooled.buffer();
            try {
                for (int index = 0; index < sections.length; index++) {
                    // The extra key byte is the y cast to a byte, so -4 is stored as 0xFC.
                    byte[] key = LevelDBKey.SUB_CHUNK_PREFIX.getKey(x, z, minSectionY + index);
                    if (sections[index].isEmpty()) {
                        // Deleting the record of an empty section keeps blocks it once held from
                        // being read back.
                        batch.delete(key);
                        continue;
                    }
                    buffer.clear();
                    ChunkSectionSerializers.serialize(buffer, sections[index].getLayers(), minSectionY + index, SECTION_VERSION);
                    // getBytes copies the readable bytes, so the one buffer can be cleared and
                    // reused for the next record.
                    batch.put(key, ByteBufUtil.getBytes(buffer));
                }

                // DATA_3D holds 256 little-endian shorts, each a height minus the minimum height,
                // then the biomes of each section from the lowest up: height 70 with minimum -64
                // is stored as 134.
                buffer.clear();
                for (int height : cloud.getHeightMap()) {
                    buffer.writeShortLE(height - cloud.getMinHeight());
                }
                BiomeStorage previous = null;
                for (CloudChunkSection section : sections) {
                    // Each section's biomes are written with the previous section's storage passed
                    // along; deserialize passes the previous one the same way, so both must walk
                    // the sections in the same order.
                    section.getBiomeStorage().writeToDisk(buffer, previous);
                    previous = section.getBiomeStorage();
                }
                batch.put(LevelDBKey.DATA_3D.getKey(x, z), ByteBufUtil.getBytes(buffer));
            } finally {
                // The buffer is released even when a section fails to encode.
                buffer.release();
            }
            batch.put(LevelDBKey.FINALIZED_STATE.getKey(x, z), ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(finalization(cloud.getGenerationStatus())).array());
            putRecords(batch, LevelDBKey.BLOCK_ENTITIES.getKey(x, z), cloud.getBlockEntities());
            putRecords(batch, LevelDBKey.ENTITIES.getKey(x, z), cloud.getEntities());
            NbtMap ticks = cloud.getPendingTicks();
            // The pending ticks are one compound; an empty tickList stores nothing, which deletes
            // the record.
            putRecords(batch, LevelDBKey.PENDING_TICKS.getKey(x, z),
                    ticks.getList("tickList", NbtType.COMPOUND).isEmpty() ? List.of() : List.of(ticks));
            // The chunk counts as saved once its records are in the batch, before the batch is
            // written; LevelDBProvider marks it dirty again when the write fails.
            cloud.setDirty(false);
        }
    }

    /**
     * Fills the builder with the stored chunk, which must exist.
     *
     * @throws UncheckedIOException when a record cannot be read
     */
    @Override
    public void deserialize(DirectDB db, CloudChunkBuilder builder) {
        int x = builder.getX();
        int z = builder.getZ();
        CloudLevel level = builder.getLevel();
        try {
            // The section count comes from the level, so sub-chunks outside its height range are
            // never read.
            CloudChunkSection[] sections = new CloudChunkSection[level.getSectionsCount()];
            for (int index = 0; index < sections.length; index++) {
                int sectionY = level.getMinSectionY() + index;
                byte[] data = db.get(LevelDBKey.SUB_CHUNK_PREFIX.getKey(x, z, sectionY));
                // A missing sub-chunk leaves its slot null for now.
                if (data == null) {
                    continue;
                }
                ByteBuf buffer = Unpooled.wrappedBuffer(data);
                // getUnsignedByte peeks at the version without moving the reader, and the chosen
                // format then reads and checks it again.
                BlockStorage[] layers = ChunkSectionSerializers.deserialize(buffer, builder, sectionY, buffer.getUnsignedByte(0));
                // Leftover bytes mean the record does not match its version, so the chunk counts
                // as corrupt.
                if (buffer.isReadable()) {
                    throw new IllegalArgumentException("Sub-chunk " + sectionY + " has " + buffer.readableBytes() + " bytes too many");
                }
                sections[index] = new CloudChunkSection(level.getServer().getBlockRegistry(), layers);
            }

            byte[] data3d = db.get(LevelDBKey.DATA_3D.getKey(x, z));
            if (data3d != null) {
                ByteBuf buffer = Unpooled.wrappedBuffer(data3d);
                int[] heightMap = new int[256];
                for (int index = 0; index < heightMap.length; index++) {
                    // Undoes the offset written by serialize: a stored 134 with minimum -64 gives
                    // height 70.
                    heightMap[index] = buffer.readUnsignedShortLE() + level.getMinHeight();
                }
                BiomeStorage previous = null;
                for (int index = 0; index < sections.length; index++) {
                    if (sections[index] == null) {
                        // Biomes are stored for every section, so a section without blocks gets an
                        // empty section to hold them.
                        sections[index] = new CloudChunkSection(level.getServer().getBlockRegistry());
                    }
                    previous = BiomeStorage.readFromDisk(buffer, previous);
                    sections[index].setBiomeStorage(previous);
                }
                builder.setHeightMap(heightMap);
            }
            builder.setSections(sections);
            builder.setGenerationStatus(generationStatus(db.get(LevelDBKey.FINALIZED_STATE.getKey(x, z))));
            builder.setBlockEntities(readRecords(db.get(LevelDBKey.BLOCK_ENTITIES.getKey(x, z))));
            builder.setEntities(readRecords(db.get(LevelDBKey.ENTITIES.getKey(x, z))));
            List<NbtMap> ticks = readRecords(db.get(LevelDBKey.PENDING_TICKS.getKey(x, z)));
            // Only the first compound of the ticks record is used, and a missing record gives an
            // empty map.
            builder.setPendingTicks(ticks.isEmpty() ? NbtMap.EMPTY : ticks.getFirst());
        } catch (IOException | RuntimeException e) {
            // Every failure, including an IllegalArgumentException from a section reader, leaves
            // as an UncheckedIOException naming the chunk and level.
            throw new UncheckedIOException(new IOException("Chunk " + x + "," + z + " of level '" + level.getId() + "' is corrupt: " + e.getMessage(), e));
        }
    }

    /**
     * The game's finalization values for the statuses it knows: 1 waits for population and 2 is
     * done. A chunk that is only populated is written as 3, which the game also reads as done.
     */
    private static int finalization(ChunkGenerationStatus status) {
        return switch (status) {
            case NEW -> 0;
            case GENERATED -> 1;
            case FINISHED -> 2;
            case POPULATED -> 3;
        };
    }

    private static ChunkGenerationStatus generationStatus(byte @Nullable [] data) throws IOException {
        if (data == null) {
            // A chunk without a finalization record is read as finished.
            return ChunkGenerationStatus.FINISHED;
        }
        // The record must be exactly one little-endian int of 4 bytes.
        if (data.length != Integer.BYTES) {
            throw new IOException("Invalid finalization record of " + data.length + " bytes");
        }
        int value = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return switch (value) {
            case 0 -> ChunkGenerationStatus.NEW;
            case 1 -> ChunkGenerationStatus.GENERATED;
            case 2 -> ChunkGenerationStatus.FINISHED;
            case 3 -> ChunkGenerationStatus.POPULATED;
            // Any value outside 0 to 3 makes the chunk corrupt rather than mapping to a guessed
            // status.
            default -> throw new IOException("Unknown finalization state " + value);
        };
    }

    /**
     * A record holds compounds back to back; an empty list deletes it.
     */
    private static void putRecords(DirectWriteBatch batch, byte[] key, List<NbtMap> records) {
        if (records.isEmpty()) {
            batch.delete(key);
            return;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Records are little-endian NBT, written one after another with no count in front.
        try (NBTOutputStream writer = NbtUtils.createWriterLE(output)) {
            for (NbtMap record : records) {
                writer.writeTag(record);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        batch.put(key, output.toByteArray());
    }

    private static List<NbtMap> readRecords(byte @Nullable [] data) throws IOException {
        if (data == null) {
            return List.of();
        }
        List<NbtMap> records = new ArrayList<>();
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        try (NBTInputStream reader = NbtUtils.createReaderLE(input)) {
            // With no count stored, compounds are read until the byte array is used up.
            while (input.available() > 0) {
                // A tag that is not a compound makes the record corrupt.
                if (!(reader.readTag() instanceof NbtMap record)) {
                    throw new IOException("Records must be compounds");
                }
                records.add(record);
            }
        }
        return records;
    }
}
