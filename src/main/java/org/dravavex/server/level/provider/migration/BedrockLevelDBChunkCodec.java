/*
 * Decodes Bedrock LevelDB chunk records into server block storage, block states, biome IDs,
 * heights and generation status, and checks entity and block entity NBT before import. Any record
 * that uses numeric block or item IDs is rejected with an exception instead of being mapped. Named
 * block states are resolved through BlockStateCodec. An unregistered name becomes the unknown
 * block, and unknownBlocks makes sure each name is warned about only once for the life of a codec
 * instance.
 */
package org.dravavex.server.level.provider.migration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtList;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.block.BlockStateCodec;
import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.ChunkGenerationStatus;
import org.dravavex.server.level.chunk.CloudChunkSection;

@Log4j2
public class BedrockLevelDBChunkCodec implements LevelDBChunkCodec {

    /**
     * Collects every unregistered identifier seen by this instance, across all sections and ticks
     * it reads, so that the warning is not repeated.
     */
    private final Set<Identifier> unknownBlocks = new HashSet<>();

    @Override
    public BlockStorage[] readSection(byte[] data, int sectionY) throws IOException {
        ByteBuf buffer = Unpooled.wrappedBuffer(data);
        try {
            // The version byte selects the layout. Version 1 has exactly one layer and no count
            // byte. Versions 8 and 9 carry a layer count byte, and version 9 also carries its own
            // Y byte.
            int version = buffer.readUnsignedByte();
            int storageCount;
            if (version == 1) {
                storageCount = 1;
            } else if (version == 8 || version == 9) {
                storageCount = buffer.readUnsignedByte();
                // readByte is signed, so a stored Y of -4 compares equal to a key Y of -4.
                if (version == 9 && buffer.readByte() != sectionY) {
                    throw new IOException("Bedrock sub-chunk Y does not match its key");
                }
            } else {
                throw new IOException("Unsupported Bedrock sub-chunk encoding: " + version);
            }
            if (storageCount > CloudChunkSection.LAYERS) {
                throw new IOException("Unsupported Bedrock block layer count: " + storageCount);
            }
            // Layers the record does not supply stay as empty storage; for example, a version 1
            // record fills only index 0.
            BlockStorage[] storage = {new BlockStorage(), new BlockStorage()};
            for (int index = 0; index < storageCount; index++) {
                storage[index] = BlockStorage.readFromStorage(buffer, this::readBlockState);
            }
            // Every byte must be consumed; leftover data means the layout was misread.
            if (buffer.isReadable()) {
                throw new IOException("Unexpected trailing Bedrock sub-chunk data");
            }
            return storage;
        } catch (RuntimeException exception) {
            throw new IOException("Invalid Bedrock sub-chunk at Y " + sectionY, exception);
        } finally {
            // Runs on every path, including the throws above.
            buffer.release();
        }
    }

    @Override
    public BlockState readLegacyBlock(int id, int metadata) throws IOException {
        // Every call throws, so callers that pass numeric terrain or extra block entries through
        // this codec fail there.
        throw new IOException("Numeric Bedrock block references require a verified historical mapping: " + id + ":" + metadata);
    }

    @Override
    public BlockState readTickState(NbtMap tick) throws IOException {
        // A tick whose block state has no string name is rejected here rather than being turned
        // into the unknown block.
        NbtMap blockState = tick.getCompound("blockState");
        if (!blockState.containsKey("name", NbtType.STRING)) {
            throw new IOException("Bedrock pending tick requires a named block state");
        }
        return this.readBlockState(blockState);
    }

    @Override
    public int readColumnBiome(byte[] biomeIdsXzy, int x, int z) {
        // The table is indexed z-major: x=3, z=2 reads index 35. The mask turns the signed byte
        // into 0 to 255.
        return biomeIdsXzy[(z * 16) + x] & 0xff;
    }

    @Override
    public int readHeight(int entry, int minY, boolean threeDimensional) {
        // For the 3D record, entries are offsets from minY, so minY -64 and entry 70 give 6. For
        // the 2D record, the unsigned 16-bit value is reinterpreted as signed, so 65535 becomes -1
        // and values below 32768 are unchanged.
        return threeDimensional ? entry + minY : (short) entry;
    }

    @Override
    public ChunkGenerationStatus readGeneration(byte @Nullable [] data) throws IOException {
        // A chunk with no finalization record is treated as finished.
        if (data == null) {
            return ChunkGenerationStatus.FINISHED;
        }
        if (data.length != Integer.BYTES) {
            throw new IOException("Invalid Bedrock finalization state");
        }
        // Exactly four little-endian bytes. A value of 1 means generated but not finished, 0, 2
        // and 3 mean finished, and any other value is rejected.
        int finalization = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return switch (finalization) {
            case 1 -> ChunkGenerationStatus.GENERATED;
            case 0, 2, 3 -> ChunkGenerationStatus.FINISHED;
            default -> throw new IOException("Unknown Bedrock finalization state: " + finalization);
        };
    }

    @Override
    public NbtMap convertEntity(NbtMap nbt) {
        // Any of these keys marks a numeric block reference. Otherwise nested items are checked
        // and converted.
        if (nbt.containsKey("DisplayTile") || nbt.containsKey("TileID") || nbt.containsKey("Tile")) {
            throw new IllegalArgumentException("Numeric Bedrock entity blocks require a verified historical mapping");
        }
        return convertNamedItems(nbt);
    }

    @Override
    public NbtMap convertBlockEntity(NbtMap nbt) {
        // Block entities that hold a moving block ID, or flower pots that hold an item, are
        // rejected as numeric references.
        if (nbt.containsKey("movingBlockId") || (nbt.getString("id").equals("FlowerPot") && nbt.containsKey("item"))) {
            throw new IllegalArgumentException("Numeric Bedrock block entity data requires a verified historical mapping");
        }
        return convertNamedItems(nbt);
    }

    private BlockState readBlockState(NbtMap nbt) {
        // The fallback runs only for identifiers the codec cannot resolve. Set.add returns true
        // only the first time, so each name is logged once.
        return BlockStateCodec.read(nbt, identifier -> {
            if (this.unknownBlocks.add(identifier)) {
                log.warn("Replacing unregistered block '{}' with minecraft:unknown", identifier);
            }
            return BlockTypes.UNKNOWN.getDefaultState();
        });
    }

    /**
     * Walks the compound recursively, and only compounds with a byte Count are checked as items.
     * Count 0 with an empty string Name is renamed to minecraft:air. Count with no Name but a
     * short id is a numeric item and is rejected. A Name that is not a string, or is blank, is
     * rejected.
     */
    private static NbtMap convertNamedItems(NbtMap nbt) {
        NbtMapBuilder builder = nbt.toBuilder();
        if (nbt.containsKey("Count", NbtType.BYTE)) {
            boolean emptyItem = nbt.getByte("Count") == 0 && nbt.containsKey("Name", NbtType.STRING) && nbt.getString("Name").isEmpty();
            if (emptyItem) {
                builder.putString("Name", "minecraft:air");
            } else if (!nbt.containsKey("Name") && nbt.containsKey("id", NbtType.SHORT)) {
                throw new IllegalArgumentException("Numeric Bedrock items require a verified historical mapping");
            } else if (nbt.containsKey("Name") && (!nbt.containsKey("Name", NbtType.STRING) || nbt.getString("Name").isBlank())) {
                throw new IllegalArgumentException("Imported Bedrock item has an invalid name");
            }
        }
        // Iterates the original map and overwrites entries in the builder, so that items nested in
        // compounds or compound lists at any depth get the same checks.
        for (Map.Entry<String, Object> entry : nbt.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof NbtMap child) {
                builder.putCompound(entry.getKey(), convertNamedItems(child));
            } else if (value instanceof NbtList<?> list && list.getType() == NbtType.COMPOUND) {
                // Elements can be cast to NbtMap because the list type was checked to be COMPOUND.
                builder.putList(entry.getKey(), NbtType.COMPOUND, list.stream().map(element -> convertNamedItems((NbtMap) element)).toList());
            }
        }
        return builder.build();
    }
}
