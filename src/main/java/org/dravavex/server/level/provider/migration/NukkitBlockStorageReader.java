/*
 * Decodes Nukkit block data into BlockStorage pairs (primary and secondary layer) from two source
 * layouts. One is Anvil section compounds, stored as byte arrays or packed int arrays as the chunk
 * version selects. The other is LevelDB sub-chunk blobs in numeric or palette form, selected by a
 * leading version byte. Every block goes through the shared converter: numeric pairs use its
 * memoized palette, and palette entries use readNamed. The public entry points rewrap
 * IllegalArgumentException and IndexOutOfBoundsException from the converter or buffers as
 * IOException carrying the section context. readAnvilExtraData separately writes extra blocks into
 * the secondary layer of destination sections, creating missing sections.
 */
package org.dravavex.server.level.provider.migration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.CloudChunkSection;
import org.dravavex.server.level.chunk.bitarray.BitArray;
import org.dravavex.server.level.chunk.bitarray.BitArrayVersion;
import org.dravavex.server.utils.NibbleArray;

public class NukkitBlockStorageReader {
    /**
     * Blocks in one 16x16x16 section: 4096.
     */
    private static final int SIZE = 16 * 16 * 16;
    private final NukkitBlockStateConverter blocks;

    public NukkitBlockStorageReader(NukkitBlockStateConverter blocks) {
        this.blocks = Objects.requireNonNull(blocks, "blocks");
    }

    /**
     * Layout: a 4-byte big-endian count, then count records of a 4-byte packed position and a
     * 2-byte block; an empty array means no extra blocks.
     */
    public void readAnvilExtraData(byte[] data, CloudChunkSection[] sections, int minSectionY,
                                   BlockRegistry blockRegistry) throws IOException {
        if (data.length == 0) {
            return;
        }
        if (data.length < Integer.BYTES) {
            throw new IOException("Truncated Nukkit Anvil ExtraData count");
        }

        ByteBuffer buffer = ByteBuffer.wrap(data);
        int count = buffer.getInt();
        // The count is capped at 131072, so count * 6 cannot overflow, and the rest of the data
        // must be exactly that many 6-byte records.
        if (count < 0 || count > 256 * 256 * 2 || buffer.remaining() != count * 6) {
            throw new IOException("Invalid Nukkit Anvil ExtraData count or length");
        }

        for (int i = 0; i < count; i++) {
            int packedPosition = buffer.getInt();
            int rawBlock = Short.toUnsignedInt(buffer.getShort());
            // Position bits: x in bits 13-16, z in bits 9-12, y in bits 0-8 with a -64 offset,
            // e.g. 0x2246 gives x 1, z 1, y 6.
            if (packedPosition >>> 17 != 0) {
                throw new IOException("Invalid Nukkit Anvil ExtraData position: " + packedPosition);
            }
            int x = (packedPosition >>> 13) & 15;
            int z = (packedPosition >>> 9) & 15;
            int y = (packedPosition & 0x1FF) - 64;

            // y >> 4 floors negative heights: y -1 is section -1, which is index 3 when
            // minSectionY is -4.
            int sectionIndex = (y >> 4) - minSectionY;
            if (sectionIndex < 0 || sectionIndex >= sections.length) {
                throw new IOException("Nukkit Anvil ExtraData is outside the destination height: " + y);
            }

            BlockState state;
            try {
                // The low byte of the record is the save ID and the high byte the metadata.
                state = blocks.read(rawBlock & 0xFF, rawBlock >>> 8);
            } catch (IllegalArgumentException e) {
                throw new IOException("Invalid Nukkit Anvil ExtraData block at " + x + "," + y + "," + z, e);
            }

            CloudChunkSection section = sections[sectionIndex];
            if (section == null) {
                section = new CloudChunkSection(blockRegistry);
                sections[sectionIndex] = section;
            }

            BlockState existing = section.getBlockState(x, y & 15, z, BlockLayer.SECONDARY);
            // The identity test works because the converter returns one cached instance per key,
            // so a repeated identical record passes while a different block at the same spot
            // fails.
            if (existing.getType() != BlockTypes.AIR && existing != state) {
                throw new IOException("Conflicting Nukkit Anvil secondary block at " + x + "," + y + "," + z);
            }
            section.setBlockState(x, y & 15, z, BlockLayer.SECONDARY, state);
        }
    }

    public BlockStorage[] readAnvilSection(NbtMap section, int version) throws IOException {
        try {
            // Versions 0 and 1 use byte arrays with nibble metadata; versions 2 to 4 use packed
            // int layers.
            return switch (version) {
                case 0, 1 -> readAnvilBytes(section);
                case 2, 3, 4 -> readAnvilPacked(section);
                default -> throw new IOException("Unknown Nukkit Anvil chunk version: " + version);
            };
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            throw new IOException("Invalid Nukkit Anvil section " + section.getByte("Y") + " for version " + version, e);
        }
    }

    private BlockStorage[] readAnvilBytes(NbtMap section) throws IOException {
        byte[] ids = section.getByteArray("Blocks");
        byte[] meta = section.getByteArray("Data");
        // Requires exact array sizes and rejects sections that also carry packed-layer or
        // extra-block keys.
        if (ids.length != SIZE || meta.length != SIZE / 2 || section.containsKey("layer1")
                || section.containsKey("layer2") || section.containsKey("Blocks2PM1E")
                || section.containsKey("Blocks3PM1E")) {
            throw new IOException("Invalid or unsupported byte-array Nukkit Anvil section " + section.getByte("Y"));
        }

        NibbleArray metadata = new NibbleArray(meta);
        BlockStorage primary = new BlockStorage();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 0; y < 16; y++) {
                    // Source arrays are in YZX order and storage is in XZY order, e.g. x 1, y 2, z
                    // 3 reads index 0x231 and writes index 0x132.
                    int sourceIndex = y << 8 | z << 4 | x;
                    int destinationIndex = x << 8 | z << 4 | y;
                    primary.setBlock(destinationIndex, blocks.read(ids[sourceIndex] & 0xFF, metadata.get(sourceIndex)));
                }
            }
        }
        // Byte-array sections have only a primary layer, so the secondary one is left empty.
        return new BlockStorage[]{primary, new BlockStorage()};
    }

    private BlockStorage[] readAnvilPacked(NbtMap section) throws IOException {
        if (section.containsKey("Blocks") || section.containsKey("Data")) {
            throw new IOException("Packed Nukkit Anvil sections must not contain byte-array block data");
        }

        BlockStorage[] layers = new BlockStorage[]{new BlockStorage(), new BlockStorage()};
        for (int layer = 0; layer < layers.length; layer++) {
            String key = "layer" + (layer + 1);
            int[] packed = section.getIntArray(key);
            if (packed.length != SIZE) {
                throw new IOException("Nukkit Anvil " + key + " must contain " + SIZE + " entries");
            }
            for (int index = 0; index < SIZE; index++) {
                // Each int holds the save ID above bit 6 and the metadata in the low 6 bits, e.g.
                // 70 is block 1 with metadata 6; the index is copied without reordering.
                layers[layer].setBlock(index, blocks.read(packed[index] >>> 6, packed[index] & 63));
            }
        }
        return layers;
    }

    public BlockStorage[] readSection(byte[] data, int expectedY) throws IOException {
        // The wrapped buffer is released in the finally block on every path, including failures.
        ByteBuf buffer = Unpooled.wrappedBuffer(data);
        try {
            int version = buffer.readUnsignedByte();
            BlockStorage[] result = switch (version) {
                // Versions 8 and 9 carry a layer count followed by that many palettes; version 9
                // also stores the sub-chunk Y, which must equal the key's Y.
                case 9, 8 -> {
                    int layers = buffer.readUnsignedByte();
                    if (layers > CloudChunkSection.LAYERS) {
                        throw new IOException("Unsupported Nukkit block layer count: " + layers);
                    }
                    if (version == 9 && buffer.readByte() != expectedY) {
                        throw new IOException("Nukkit sub-chunk Y does not match its key");
                    }
                    // Layers the blob does not supply stay as empty storages.
                    BlockStorage[] storages = {new BlockStorage(), new BlockStorage()};
                    for (int layer = 0; layer < layers; layer++) {
                        storages[layer] = readPalette(buffer);
                    }
                    yield storages;
                }
                case 0, 2, 3, 4, 5, 6, 7 -> new BlockStorage[]{
                        readNumeric(buffer),
                        new BlockStorage()
                };
                case 1 -> new BlockStorage[]{readPalette(buffer), new BlockStorage()};
                default -> throw new IOException("Unknown Nukkit sub-chunk version: " + version);
            };
            // The whole blob must be consumed, so leftover bytes after any format are rejected.
            if (buffer.isReadable()) {
                throw new IOException("Unexpected trailing data in Nukkit sub-chunk");
            }
            return result;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            throw new IOException("Invalid Nukkit sub-chunk at Y " + expectedY, e);
        } finally {
            buffer.release();
        }
    }

    private BlockStorage readNumeric(ByteBuf buffer) throws IOException {
        byte[] ids = new byte[SIZE];
        byte[] metadata = new byte[2048];
        // Numeric layout: 4096 id bytes, then 2048 bytes of nibble metadata, optionally followed
        // by exactly 4096 more bytes that are skipped; any other remainder fails.
        buffer.readBytes(ids).readBytes(metadata);
        if (buffer.readableBytes() == 4096) {
            buffer.skipBytes(4096);
        } else if (buffer.isReadable()) {
            throw new IOException("Invalid numeric Nukkit sub-chunk light data");
        }

        BlockStorage storage = new BlockStorage();
        for (int i = 0; i < ids.length; i++) {
            // An even index takes the low nibble and an odd index the high nibble, e.g. index 5
            // reads the top 4 bits of byte 2.
            int meta = (metadata[i >> 1] >>> ((i & 1) * 4)) & 0xF;
            storage.setBlock(i, blocks.read(ids[i] & 0xFF, meta));
        }
        return storage;
    }

    private BlockStorage readPalette(ByteBuf buffer) throws IOException {
        int header = buffer.readUnsignedByte();
        // Bit 0 of the header marks a runtime-ID palette, which is rejected; the remaining bits
        // give bits per entry.
        if ((header & 1) != 0) {
            throw new IOException("Runtime-ID palette found in persisted Nukkit data");
        }
        int bits = header >>> 1;
        BitArray array = null;
        int paletteSize = 1;
        // With 0 bits there are no words and no size field, so a single palette entry fills all
        // 4096 blocks.
        if (bits != 0) {
            BitArrayVersion version = BitArrayVersion.fromBits(bits);
            int[] words = new int[version.wordCount(SIZE)];
            for (int i = 0; i < words.length; i++) {
                words[i] = buffer.readIntLE();
            }
            array = version.createArray(SIZE, words);
            paletteSize = buffer.readIntLE();
            // The size must be 1..4096, and its highest index must fit in the chosen bit width.
            if (paletteSize <= 0 || paletteSize > SIZE || paletteSize - 1 > version.getMaxValue()) {
                throw new IOException("Invalid Nukkit block palette size: " + paletteSize);
            }
        }

        BlockState[] palette = new BlockState[paletteSize];
        // Palette entries are read as little-endian NBT straight from the same buffer, advancing
        // it past them for the trailing-data check.
        try (NBTInputStream nbt = NbtUtils.createReaderLE(new ByteBufInputStream(buffer))) {
            for (int i = 0; i < palette.length; i++) {
                Object tag = nbt.readTag();
                if (!(tag instanceof NbtMap map)) {
                    throw new IOException("Nukkit palette entry must be a compound");
                }
                palette[i] = blocks.readNamed(map);
            }
        }

        BlockStorage storage = new BlockStorage();
        for (int index = 0; index < SIZE; index++) {
            int paletteIndex = array == null ? 0 : array.get(index);
            // The palette can be smaller than the bit width allows, so each stored index is
            // checked against the actual size.
            if (paletteIndex >= palette.length) {
                throw new IOException("Nukkit palette index is outside the palette");
            }
            storage.setBlock(index, palette[paletteIndex]);
        }
        return storage;
    }
}
