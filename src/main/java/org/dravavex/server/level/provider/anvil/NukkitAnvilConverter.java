/*
 * Turns one Nukkit-written Anvil chunk buffer into an ImportedChunk. readChunk parses the NBT and
 * accepts only a Level compound that has a byte V field and no DataVersion. convertToCloudburst
 * then builds a section array from the Sections list, applies ExtraData, biomes, height map and
 * generation status, and builds the chunk. Entity and block-entity NBT go through the item
 * converter and then the block converter. The builder's level supplies the section range, minimum
 * height and block registry, and the chunk's pending ticks are taken from the shared pendingTicks
 * object.
 */
package org.dravavex.server.level.provider.anvil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.level.chunk.CloudChunkSection;
import org.dravavex.server.level.provider.ImportedChunk;
import org.dravavex.server.level.provider.migration.ImportedEntityData;
import org.dravavex.server.level.provider.migration.NukkitBlockStateConverter;
import org.dravavex.server.level.provider.migration.NukkitBlockStorageReader;
import org.dravavex.server.level.provider.migration.NukkitChunkGeneration;
import org.dravavex.server.level.provider.migration.NukkitItemDataConverter;
import org.dravavex.server.utils.NibbleArray;

/**
 * Converts Nukkit-owned Anvil NBT before it is exposed to CloudBurst entity and block-entity loaders.
 */
@UtilityClass
public final class NukkitAnvilConverter {
    public static NbtMap readChunk(ByteBuf chunkBuf) throws IOException {
        try (ByteBufInputStream stream = new ByteBufInputStream(chunkBuf);
             NBTInputStream nbtInputStream = NbtUtils.createReader(stream)) {
            if (!(nbtInputStream.readTag() instanceof NbtMap root)
                    || !(root.get("Level") instanceof NbtMap level)) {
                throw new IOException("Anvil chunk must contain a Level compound");
            }
            if (root.containsKey("DataVersion") || level.containsKey("DataVersion")
                    || !level.containsKey("V", NbtType.BYTE)) {
                throw new IOException("Unsupported Anvil chunk encoding. Numeric Bedrock Anvil chunks require a byte V field");
            }
            return level;
        }
    }

    public static ImportedChunk convertToCloudburst(CloudChunkBuilder chunkBuilder, ByteBuf chunkBuf,
                                                    NukkitBlockStateConverter blocks,
                                                    NukkitItemDataConverter items,
                                                    NukkitAnvilPendingTicks pendingTicks) throws IOException {
        NbtMap tag = readChunk(chunkBuf);
        // V is read as unsigned, so a stored byte of -1 becomes 255 and fails the check below;
        // only versions 0 to 4 pass.
        int version = tag.getByte("V") & 0xFF;
        if (version > 4) {
            throw new IOException("Unknown Nukkit Anvil chunk version: " + version);
        }
        NukkitBlockStorageReader storage = new NukkitBlockStorageReader(blocks);
        CloudChunkSection[] sections = new CloudChunkSection[chunkBuilder.getLevel().getSectionsCount()];
        for (NbtMap sectionTag : tag.getList("Sections", NbtType.COMPOUND)) {
            int y = sectionTag.getByte("Y");
            // The signed section Y is offset by the level's lowest section; for example, with
            // minSectionY -4, Y 0 lands at index 4 and Y -5 is rejected as out of range.
            int sectionIndex = y - chunkBuilder.getLevel().getMinSectionY();
            if (sectionIndex < 0 || sectionIndex >= sections.length) {
                throw new IOException("Imported section is outside the destination height: " + y);
            }
            // Each Y may appear only once, because a second entry would overwrite the first one.
            if (sections[sectionIndex] != null) {
                throw new IOException("Duplicate imported section: " + y);
            }
            BlockStorage[] layers = storage.readAnvilSection(sectionTag, version);
            sections[sectionIndex] = new CloudChunkSection(
                    chunkBuilder.getLevel().getServer().getBlockRegistry(), layers,
                    readLight(sectionTag, "BlockLight"), readLight(sectionTag, "SkyLight"));
        }
        // A missing ExtraData key is allowed; only a present key of the wrong tag type fails.
        if (tag.containsKey("ExtraData") && !tag.containsKey("ExtraData", NbtType.BYTE_ARRAY)) {
            throw new IOException("Nukkit Anvil ExtraData must be a byte array");
        }
        storage.readAnvilExtraData(tag.getByteArray("ExtraData"), sections,
                chunkBuilder.getLevel().getMinSectionY(),
                chunkBuilder.getLevel().getServer().getBlockRegistry());
        byte[] biomes = new byte[256];
        if (tag.containsKey("BiomeColors")) {
            int[] biomeColors = tag.getIntArray("BiomeColors");
            if (biomeColors.length != 256) {
                throw new IOException("Invalid Nukkit biome color array");
            }
            // BiomeColors keeps the biome id in the top byte of each int and is laid out z-major,
            // so element z*16+x is shifted right 24 bits into index x*16+z; for x 1 and z 2,
            // element 33 is written to index 18.
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    biomes[x * 16 + z] = (byte) (biomeColors[z * 16 + x] >>> 24);
                }
            }
        } else {
            // Without BiomeColors, the raw Biomes bytes are used directly, in the same x*16+z
            // layout the fill loop below reads.
            biomes = tag.getByteArray("Biomes");
        }
        // A zero-length array skips the biome fill, and any size other than 0 or 256 is treated as
        // corrupt.
        if (biomes.length != 0 && biomes.length != 256) {
            throw new IOException("Invalid Nukkit biome array");
        }
        if (biomes.length == 256) {
            for (int i = 0; i < sections.length; i++) {
                CloudChunkSection section = sections[i];
                // Biomes are stored per column in every section, so each slot missing from the
                // file gets an empty section to carry them.
                if (section == null) {
                    section = new CloudChunkSection(chunkBuilder.getLevel().getServer().getBlockRegistry());
                    sections[i] = section;
                }
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int biomeId = biomes[x * 16 + z] & 0xFF;
                        section.fillColumnBiome(x, z, biomeId);
                    }
                }
            }
        }
        int[] anvilHeightMap = tag.getIntArray("HeightMap");
        int[] heightMap;
        // A missing height map sets every column to the level's minimum height; a present one must
        // have exactly 256 entries and is cloned so the builder does not share the NBT array.
        if (anvilHeightMap.length == 0) {
            heightMap = new int[256];
            Arrays.fill(heightMap, chunkBuilder.getLevel().getMinHeight());
        } else {
            if (anvilHeightMap.length != 256) {
                throw new IOException("Invalid Nukkit height map");
            }
            heightMap = anvilHeightMap.clone();
        }
        chunkBuilder.setSections(sections);
        chunkBuilder.setHeightMap(heightMap);
        chunkBuilder.setGenerationStatus(NukkitChunkGeneration.readAnvil(tag));
        // Items inside each entity or block entity are converted first, and the block converter
        // then adapts the result.
        List<NbtMap> entities = ImportedEntityData.entities(tag.getList("Entities", NbtType.COMPOUND),
                entity -> blocks.convertEntity(items.convert(entity)));
        List<NbtMap> blockEntities = ImportedEntityData.blockEntities(chunkBuilder,
                tag.getList("TileEntities", NbtType.COMPOUND),
                blockEntity -> blocks.convertBlockEntity(items.convert(blockEntity)));
        // Takes the pending ticks recorded for this chunk, checked against the level's height range.
        NbtMap ticks = pendingTicks.take(chunkBuilder.getX(), chunkBuilder.getZ(),
                chunkBuilder.getLevel().getMinHeight(), chunkBuilder.getLevel().getMaxHeight(), tag);
        // build() runs only after sections, height map and generation status are set, and the
        // returned ImportedChunk closes the built chunk when it is closed.
        return new ImportedChunk(chunkBuilder.build(), entities, blockEntities, ticks);
    }

    /**
     * Returns a 4096-nibble array in the section's own index order; a missing key yields a fresh
     * 2048-byte array, but a present key of any length other than 2048 fails.
     */
    private static byte[] readLight(NbtMap section, String name) throws IOException {
        byte[] bytes = section.getByteArray(name);
        if (bytes.length == 0 && !section.containsKey(name)) {
            return new byte[2048];
        }
        if (bytes.length != 2048) {
            throw new IOException("Invalid Nukkit Anvil " + name + " array in section " + section.getByte("Y"));
        }
        NibbleArray source = new NibbleArray(bytes);
        NibbleArray target = new NibbleArray(4096);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 0; y < 16; y++) {
                    // Anvil nibbles are indexed y<<8 | z<<4 | x, so x 3, y 1, z 2 reads source
                    // index 256+32+3 = 291 and writes it at CloudChunkSection.blockIndex(3, 1, 2).
                    target.set(CloudChunkSection.blockIndex(x, y, z), source.get((y << 8) | (z << 4) | x));
                }
            }
        }
        return target.getData();
    }
}
