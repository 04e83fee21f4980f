/*
 * Builds one imported chunk from the LevelDB records keyed by the builder's chunk X and Z and this
 * reader's dimension. read first checks the version tag. It then loads either the legacy
 * whole-chunk terrain or the per-section records with their biome and height record, and overlays
 * extra secondary-layer blocks. After that it sets generation status and collects entities, block
 * entities and pending ticks. Sections are stored in an array indexed from the level's minimum
 * section Y, and section creates them on first use. The codec handles format details, and the tick
 * and entity readers share the same database and dimension.
 */
package org.dravavex.server.level.provider.migration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.level.chunk.BiomeStorage;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.level.chunk.CloudChunkSection;
import org.dravavex.server.level.provider.ImportedChunk;
import org.iq80.leveldb.DB;

public class LevelDBChunkReader {

    private final DB database;
    private final int dimension;
    private final LevelDBChunkCodec codec;
    private final LevelDBPendingTickReader tickReader;
    private final LevelDBEntityReader entityReader;

    public LevelDBChunkReader(DB database, int dimension, LevelDBChunkCodec codec) {
        this.database = Objects.requireNonNull(database, "database");
        this.dimension = dimension;
        this.codec = Objects.requireNonNull(codec, "codec");
        // The tick reader also gets the codec so it can resolve tick block states.
        this.tickReader = new LevelDBPendingTickReader(database, dimension, codec);
        this.entityReader = new LevelDBEntityReader(database, dimension);
    }

    public ImportedChunk read(CloudChunkBuilder builder) throws IOException {
        // Key 44 holds the version tag; the older key 118 is used when it is absent.
        byte[] version = this.get(builder, 0x2C);
        if (version == null) {
            version = this.get(builder, 0x76);
        }
        // The version record must be exactly one byte.
        if (version == null || version.length != 1) {
            throw new IOException("Missing or invalid LevelDB chunk version at " + builder.getX() + "," + builder.getZ());
        }
        int chunkVersion = version[0] & 0xff;
        // Versions above 0x2A (42) are rejected.
        if (chunkVersion > 0x2A) {
            throw new IOException("Unknown LevelDB chunk version: " + chunkVersion);
        }

        // Entries start null. Both biome paths visit every section index, so all entries exist
        // before setSections runs.
        CloudChunkSection[] sections = new CloudChunkSection[builder.getLevel().getSectionsCount()];
        int[] heightMap = new int[256];
        // Both terrain paths overwrite all 256 entries, so this value is only the starting state.
        Arrays.fill(heightMap, builder.getLevel().getMinHeight());

        if (chunkVersion < 3) {
            this.readLegacyTerrain(builder, sections, heightMap);
        } else {
            this.readSections(builder, sections, chunkVersion);
            this.readBiomes(builder, sections, heightMap);
        }
        // This runs after terrain and biomes, so secondary blocks land in sections that already
        // hold primary data. The version is passed because the key bit layout depends on it.
        this.readExtraBlocks(builder, sections, chunkVersion);
        builder.setSections(sections);
        builder.setHeightMap(heightMap);
        // Key 0x36 holds finalization; a missing record reaches the codec as null.
        builder.setGenerationStatus(this.codec.readGeneration(this.get(builder, 0x36)));
        // Entity and block entity failures surface as IllegalArgumentException, not IOException.
        List<NbtMap> entities = ImportedEntityData.entities(this.entityReader.readEntities(builder.getX(), builder.getZ()),
                this.codec::convertEntity);
        List<NbtMap> blockEntities = ImportedEntityData.blockEntities(builder,
                this.entityReader.readBlockEntities(builder.getX(), builder.getZ()), this.codec::convertBlockEntity);
        NbtMap pendingTicks = this.tickReader.read(builder.getX(), builder.getZ(), builder.getLevel().getMinHeight(),
                builder.getLevel().getMaxHeight());
        return new ImportedChunk(builder.build(), entities, blockEntities, pendingTicks);
    }

    /**
     * Returns null when the key is absent, which callers use to detect missing records.
     */
    private byte @Nullable [] get(CloudChunkBuilder builder, int tag) {
        return this.database.get(LevelDBImportKeys.key(builder.getX(), builder.getZ(), this.dimension, tag));
    }

    private void readSections(CloudChunkBuilder builder, CloudChunkSection[] sections, int version) throws IOException {
        // Probes all 256 signed byte Y keys and skips the ones that are missing.
        for (int keyY = Byte.MIN_VALUE; keyY <= Byte.MAX_VALUE; keyY++) {
            byte[] data = this.database.get(LevelDBImportKeys.section(builder.getX(), builder.getZ(), this.dimension, keyY));
            if (data == null) {
                continue;
            }
            // Versions 24 to 26 store sub-chunk keys offset by four.
            int y = version >= 24 && version <= 26 ? keyY - 4 : keyY;
            // For example, version 25 with key Y 0 maps to section -4. A Y outside the level's
            // height throws here.
            int index = sectionIndex(builder, y);
            // The whole section is replaced by the decoded layers.
            sections[index] = new CloudChunkSection(builder.getLevel().getServer().getBlockRegistry(),
                    this.codec.readSection(data, y));
        }
    }

    private void readLegacyTerrain(CloudChunkBuilder builder, CloudChunkSection[] sections, int[] heightMap)
            throws IOException {
        // The record holds block IDs from byte 0, metadata nibbles from 32768, and a trailer from
        // 81920 with 1280 bytes, which gives 83200 bytes in total.
        byte[] terrain = this.get(builder, 0x30);
        if (terrain == null || terrain.length != 83200) {
            throw new IOException("Invalid legacy whole-chunk terrain");
        }
        // Legacy terrain is 128 blocks tall, so it fills sections 0 through 7.
        for (int y = 0; y < 128; y++) {
            CloudChunkSection section = section(builder, sections, y >> 4);
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    // The index is x-major: x=1, z=2, y=3 gives 2307. Its metadata is at byte
                    // 32768 + 1153, and because the index is odd it uses the high nibble.
                    int index = (x << 11) | (z << 7) | y;
                    int metadata = terrain[32768 + (index >> 1)] >>> ((index & 1) * 4) & 0xf;
                    section.setBlockState(x, y & 0xf, z, BlockLayer.PRIMARY,
                            this.codec.readLegacyBlock(terrain[index] & 0xff, metadata));
                }
            }
        }

        ByteBuf trailer = Unpooled.wrappedBuffer(terrain, 81920, 1280);
        try {
            for (int i = 0; i < 256; i++) {
                // Heights here are unsigned absolute bytes from 0 to 255, with no offset from
                // minHeight.
                heightMap[i] = trailer.readUnsignedByte();
            }
            byte[] biomeIdsXzy = new byte[256];
            for (int i = 0; i < 256; i++) {
                // readInt is big-endian, so the biome ID is the top byte of each int; for example,
                // 0x15FFFFFF gives 0x15.
                biomeIdsXzy[i] = (byte) (trailer.readInt() >>> 24);
            }
            this.fillBiomes(builder, sections, biomeIdsXzy);
        } finally {
            trailer.release();
        }
    }

    private void readBiomes(CloudChunkBuilder builder, CloudChunkSection[] sections, int[] heightMap) throws IOException {
        // The 3D record at 0x2B is preferred, with the 2D record at 0x2D as the fallback.
        byte[] data = this.get(builder, 0x2B);
        boolean threeDimensional = data != null;
        if (data == null) {
            data = this.get(builder, 0x2D);
        }
        if (data == null) {
            throw new IOException("LevelDB chunk has no biome data");
        }

        ByteBuf buffer = Unpooled.wrappedBuffer(data);
        try {
            for (int i = 0; i < 256; i++) {
                // Both layouts begin with 256 little-endian height shorts.
                heightMap[i] = this.codec.readHeight(buffer.readUnsignedShortLE(), builder.getLevel().getMinHeight(),
                        threeDimensional);
            }
            if (threeDimensional) {
                BiomeStorage previous = null;
                for (int i = 0; i < sections.length; i++) {
                    // One storage is read for each destination section, from the lowest upward, so
                    // a record with fewer storages underruns. Extra storages are caught as
                    // trailing data.
                    BiomeStorage storage = BiomeStorage.readFromDisk(buffer, previous);
                    previous = storage;
                    section(builder, sections, i + builder.getLevel().getMinSectionY()).setBiomeStorage(storage);
                }
            } else {
                byte[] biomeIdsXzy = new byte[256];
                buffer.readBytes(biomeIdsXzy);
                this.fillBiomes(builder, sections, biomeIdsXzy);
            }
            if (buffer.isReadable()) {
                throw new IOException("Unexpected trailing biome data");
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException exception) {
            throw new IOException("Invalid LevelDB biome data", exception);
        } finally {
            buffer.release();
        }
    }

    private void readExtraBlocks(CloudChunkBuilder builder, CloudChunkSection[] sections, int version) throws IOException {
        byte[] data = this.get(builder, 0x34);
        if (data == null || data.length == 0) {
            return;
        }
        ByteBuf buffer = Unpooled.wrappedBuffer(data);
        try {
            int count = buffer.readIntLE();
            // Each entry is a 4-byte key plus a 2-byte block, so the rest of the buffer must be
            // exactly count × 6 bytes; for example, a count of 2 needs 12 bytes.
            if (count < 0 || count > 65536 || buffer.readableBytes() != count * 6) {
                throw new IOException("Invalid legacy block extra data count");
            }
            for (int i = 0; i < count; i++) {
                int key = buffer.readIntLE();
                int blockIdentifier = buffer.readUnsignedShortLE();
                // Before version 3 the key is x<<11|z<<7|y with 7 bits of Y. From version 3 it is
                // x<<12|z<<8|y. For example, key 0x1234 gives x=1, z=2, y=52.
                int xShift = 4 + (version < 3 ? 7 : 8);
                int zShift = version < 3 ? 7 : 8;
                int yMask = (1 << zShift) - 1;
                int x = key >>> xShift & 0xf;
                int z = key >>> zShift & 0xf;
                int y = key & yMask;
                CloudChunkSection section = section(builder, sections, y >> 4);
                // The low byte is the block ID and bits 8 to 11 are the metadata; the top 4 bits
                // are ignored.
                BlockState state = this.codec.readLegacyBlock(blockIdentifier & 0xff, blockIdentifier >>> 8 & 0xf);
                BlockState old = section.getBlockState(x, y & 0xf, z, BlockLayer.SECONDARY);
                // Repeating the same state, or writing over air, is accepted. A different non-air
                // state already in the secondary layer is rejected.
                if (old.getType() != BlockTypes.AIR && old != state) {
                    throw new IOException("Conflicting secondary block data at " + x + "," + y + "," + z);
                }
                section.setBlockState(x, y & 0xf, z, BlockLayer.SECONDARY, state);
            }
        } catch (IndexOutOfBoundsException exception) {
            throw new IOException("Truncated block extra data", exception);
        } finally {
            buffer.release();
        }
    }

    private void fillBiomes(CloudChunkBuilder builder, CloudChunkSection[] sections, byte[] biomeIdsXzy) throws IOException {
        // y here is an array index and is converted to a section Y for section(). Every section
        // gets the same 2D biome per column.
        for (int y = 0; y < sections.length; y++) {
            CloudChunkSection section = section(builder, sections, y + builder.getLevel().getMinSectionY());
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    section.fillColumnBiome(x, z, this.codec.readColumnBiome(biomeIdsXzy, x, z));
                }
            }
        }
    }

    /**
     * Creates an empty section on first use, so callers never receive null.
     */
    private static CloudChunkSection section(CloudChunkBuilder builder, CloudChunkSection[] sections, int y) throws IOException {
        int index = sectionIndex(builder, y);
        if (sections[index] == null) {
            sections[index] = new CloudChunkSection(builder.getLevel().getServer().getBlockRegistry());
        }
        return sections[index];
    }

    /**
     * For example, with a minimum section of -4, y=0 gives index 4, and y=-5 gives -1, which
     * throws.
     */
    private static int sectionIndex(CloudChunkBuilder builder, int y) throws IOException {
        int index = y - builder.getLevel().getMinSectionY();
        if (index < 0 || index >= builder.getLevel().getSectionsCount()) {
            throw new IOException("Imported section is outside the destination height: " + y);
        }
        return index;
    }
}
