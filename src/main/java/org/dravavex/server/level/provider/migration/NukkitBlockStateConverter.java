/*
 * Converts Nukkit block references into BlockState values and rewrites entity and block-entity NBT
 * that still holds numeric blocks. The constructor loads two resources: a name-to-save-ID table
 * from JSON, and a gzipped NBT palette of compounds keyed by save ID and metadata. read looks up
 * that palette entry, decodes it with BlockStateCodec and memoizes the result. readNamed decodes
 * named state compounds and upgrades old-format ones first. convertEntity and convertBlockEntity
 * call read to replace numeric id and data fields with encoded block-state compounds.
 */
package org.dravavex.server.level.provider.migration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dravavex.api.block.BlockState;
import org.dravavex.blockstateupdater.BlockStateUpdaters;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NbtList;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.Bootstrap;
import org.dravavex.server.block.BlockStateCodec;
import org.dravavex.server.registry.RegistryUtils;

import tools.jackson.core.type.TypeReference;

public class NukkitBlockStateConverter {
    private final Map<Long, NbtMap> states;
    private final Map<String, Integer> saveIds;
    /**
     * Memo of decoded states keyed by key(); a ConcurrentHashMap lets concurrent read calls share
     * one instance per key.
     */
    private final Map<Long, BlockState> resolved = new ConcurrentHashMap<>();

    public NukkitBlockStateConverter() throws IOException {
        try (InputStream in = RegistryUtils.getOrAssertResource("migration/nukkit/block_save_ids.json")) {
            this.saveIds = Map.copyOf(Bootstrap.JSON_MAPPER.readValue(in, new TypeReference<Map<String, Integer>>() {
            }));
        }

        try (NBTInputStream in = NbtUtils.createGZIPReader(RegistryUtils.getOrAssertResource("migration/nukkit/block_states.nbt"))) {
            Object tag = in.readTag();
            if (!(tag instanceof NbtList<?> palette) || palette.getType() != NbtType.COMPOUND) {
                throw new IOException("Invalid Nukkit migration palette");
            }

            Map<Long, NbtMap> mappedStates = new HashMap<>();
            // Two passes: plain entries first, then entries flagged stateOverload, so when both
            // share a key the overload entry's put replaces the plain one.
            for (boolean overload : new boolean[]{false, true}) {
                for (Object item : palette) {
                    NbtMap state = (NbtMap) item;
                    if (state.getBoolean("stateOverload") != overload) {
                        continue;
                    }

                    int saveId = state.getInt("id");
                    // The short is widened to int, so a negative stored value makes key() throw
                    // and aborts the constructor.
                    int metadata = state.getShort("data");
                    long key = key(saveId, metadata);

                    // Strips the legacy-only keys, leaving just the compound that
                    // BlockStateCodec.read is later given.
                    NbtMapBuilder cloudState = state.toBuilder();
                    cloudState.remove("id");
                    cloudState.remove("data");
                    cloudState.remove("runtimeId");
                    cloudState.remove("stateOverload");
                    mappedStates.put(key, cloudState.build());
                }
            }
            this.states = Map.copyOf(mappedStates);
        }
    }

    public int readSaveId(String name) {
        Integer saveId = this.saveIds.get(name);
        if (saveId == null) {
            throw new IllegalArgumentException("Unmapped Nukkit block save ID: " + name);
        }
        return saveId;
    }

    public BlockState read(int saveId, int metadata) {
        long key = key(saveId, metadata);
        // If the mapping function throws, nothing is cached and the IllegalArgumentException
        // reaches the caller; callers such as the storage reader rewrap it as IOException.
        return this.resolved.computeIfAbsent(key, ignored -> {
            NbtMap state = this.states.get(key);
            if (state == null) {
                throw new IllegalArgumentException("Unmapped Nukkit block " + saveId + ":" + metadata);
            }
            return BlockStateCodec.read(state);
        });
    }

    public BlockState readNamed(NbtMap tag) {
        // A compound with "val" is treated as old format and run through BlockStateUpdaters from
        // its stored "version"; any other compound is decoded as is.
        NbtMap state = tag.containsKey("val") ? BlockStateUpdaters.updateBlockState(tag, tag.getInt("version")) : tag;
        return BlockStateCodec.read(state);
    }

    public NbtMap convertEntity(NbtMap entity) {
        NbtMapBuilder builder = entity.toBuilder();
        convertVector(entity, builder, "Pos");
        convertVector(entity, builder, "Motion");

        if (entity.containsKey("DisplayTile")) {
            int id = entity.getInt("DisplayTile");
            // Without DisplayData, the id is the low 16 bits of DisplayTile and the metadata the
            // high 16 bits, e.g. 0x00030001 gives block 1 with metadata 3.
            int metadata = entity.containsKey("DisplayData") ? entity.getInt("DisplayData") : id >>> 16;
            builder.putCompound("DisplayBlock", BlockStateCodec.write(read(id & 0xFFFF, metadata)));
            builder.remove("DisplayTile");
            builder.remove("DisplayData");
        }

        // TileID wins over Tile when both exist; Data is read as an unsigned byte, so metadata
        // stays in 0..255.
        if (entity.containsKey("TileID") || entity.containsKey("Tile")) {
            int id = entity.containsKey("TileID") ? entity.getInt("TileID") : entity.getInt("Tile");
            int metadata = entity.getByte("Data") & 0xFF;
            builder.putCompound("BlockState", BlockStateCodec.write(read(id, metadata)));
            builder.remove("TileID");
            builder.remove("Tile");
            builder.remove("Data");
        }

        return builder.build();
    }

    public NbtMap convertBlockEntity(NbtMap blockEntity) {
        NbtMapBuilder builder = blockEntity.toBuilder();
        // mData is preferred over data for the metadata, and the item short is masked to an
        // unsigned save ID.
        if (blockEntity.getString("id").equals("FlowerPot") && blockEntity.containsKey("item")) {
            int metadata = blockEntity.containsKey("mData") ? blockEntity.getInt("mData") : blockEntity.getInt("data");
            builder.putCompound("PlantBlock", BlockStateCodec.write(read(blockEntity.getShort("item") & 0xFFFF, metadata)));
            builder.remove("item");
            builder.remove("mData");
            builder.remove("data");
        }

        if (blockEntity.containsKey("movingBlockId")) {
            // Both fields are unsigned bytes here, so only save IDs 0..255 can be expressed.
            builder.putCompound("movingBlock", BlockStateCodec.write(read(
                    blockEntity.getByte("movingBlockId") & 0xFF,
                    blockEntity.getByte("movingBlockData") & 0xFF)));
            builder.remove("movingBlockId");
            builder.remove("movingBlockData");
        }

        // A nested moving block entity is converted with the same rules, recursively.
        if (blockEntity.containsKey("movingEntity", NbtType.COMPOUND)) {
            builder.putCompound("movingEntity", convertBlockEntity(blockEntity.getCompound("movingEntity")));
        }
        return builder.build();
    }

    /**
     * Rewrites a three-element numeric list as a FLOAT list, narrowing doubles; a missing key is
     * left untouched, and a wrong size or a non-finite value is rejected.
     */
    private static void convertVector(NbtMap source, NbtMapBuilder target, String key) {
        if (!source.containsKey(key)) {
            return;
        }
        if (!(source.get(key) instanceof List<?> values) || values.size() != 3) {
            throw new IllegalArgumentException("Invalid Nukkit entity vector: " + key);
        }
        List<Float> coordinates = new ArrayList<>(3);
        for (Object value : values) {
            if (!(value instanceof Number number) || !Float.isFinite(number.floatValue())) {
                throw new IllegalArgumentException("Invalid Nukkit entity coordinate: " + key);
            }
            coordinates.add(number.floatValue());
        }
        target.putList(key, NbtType.FLOAT, coordinates);
    }

    /**
     * Accepts save ID 0..65535 and metadata 0..8191, then packs the ID into the high 32 bits and
     * the metadata into the low bits, e.g. 1:3 becomes 0x1_00000003.
     */
    private static long key(int saveId, int metadata) {
        if (saveId < 0 || saveId > 0xFFFF || metadata < 0 || metadata >= 0x2000) {
            throw new IllegalArgumentException("Invalid Nukkit block reference " + saveId + ":" + metadata);
        }
        return (long) saveId << 32 | metadata;
    }
}
