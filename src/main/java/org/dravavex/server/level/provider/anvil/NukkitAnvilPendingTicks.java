/*
 * Collects scheduled block ticks from Nukkit Anvil chunk NBT and hands them back, per destination
 * chunk, as a pending-ticks compound. `add` runs once per source chunk. A tick may sit up to two
 * blocks west or north of its source chunk, so it is filed under the chunk that contains its
 * position. Repeated ticks for one position and block id are merged by `selectTick`. `take`
 * removes one chunk's ticks and drops any whose block no longer matches the chunk's blocks. After
 * all chunks are taken, `requireConsumed` fails if any grouped chunk was never requested.
 */
package org.dravavex.server.level.provider.anvil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtList;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.block.BlockStateCodec;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.level.provider.migration.NukkitBlockStateConverter;

public class NukkitAnvilPendingTicks {
    private final NukkitBlockStateConverter blocks;
    /**
     * Keyed by `CloudChunk.key` of the destination chunk. Each inner `LinkedHashMap` keeps the
     * order in which tick keys were first added, and `take` emits ticks in that order.
     */
    private final Map<Long, Map<TickKey, SavedTick>> chunks = new HashMap<>();

    public NukkitAnvilPendingTicks(NukkitBlockStateConverter blocks) {
        this.blocks = Objects.requireNonNull(blocks, "blocks");
    }

    public void add(int sourceX, int sourceZ, NbtMap chunk) throws IOException {
        // A chunk without `TileTicks` contributes nothing, but a `TileTicks` value that is not a
        // compound list is rejected.
        if (!chunk.containsKey("TileTicks")) {
            return;
        }
        if (!(chunk.get("TileTicks") instanceof NbtList<?> ticks) || ticks.getType() != NbtType.COMPOUND) {
            throw new IOException("Nukkit Anvil TileTicks must be a compound list");
        }
        for (Object value : ticks) {
            NbtMap tag = (NbtMap) value;
            // `x`, `y`, `z` and `t` must be ints and `i` a string. `p` may be absent, but if
            // present it must be an int.
            if (!tag.containsKey("x", NbtType.INT) || !tag.containsKey("y", NbtType.INT)
                    || !tag.containsKey("z", NbtType.INT) || !tag.containsKey("i", NbtType.STRING)
                    || !tag.containsKey("t", NbtType.INT) || tag.containsKey("p") && !tag.containsKey("p", NbtType.INT)) {
                throw new IOException("Invalid Nukkit Anvil scheduled tick: " + tag);
            }
            Vector3i position = Vector3i.from(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            // The long shift gives the source chunk's first block coordinate without int overflow.
            // The accepted range is [min-2, min+16); for example, `sourceX` 3 accepts x from 46 to
            // 63, and x 46 belongs to chunk 2.
            long minX = (long) sourceX << 4;
            long minZ = (long) sourceZ << 4;
            if (position.getX() < minX - 2 || position.getX() >= minX + 16
                    || position.getZ() < minZ - 2 || position.getZ() >= minZ + 16) {
                throw new IOException("Scheduled tick is outside Nukkit's saved chunk border: " + position);
            }
            int id;
            try {
                id = blocks.readSaveId(tag.getString("i"));
            } catch (IllegalArgumentException e) {
                throw new IOException("Invalid Nukkit Anvil scheduled tick at " + position, e);
            }
            // The arithmetic shift floors, so negative coordinates map correctly; for example, x
            // -1 falls in chunk -1.
            int chunkX = position.getX() >> 4;
            int chunkZ = position.getZ() >> 4;
            // Negative delays are clamped to 0. `owned` is true only when the tick lies inside the
            // chunk that saved it.
            SavedTick tick = new SavedTick(Math.max(0, tag.getInt("t")), tag.getInt("p"),
                    chunkX == sourceX && chunkZ == sourceZ);
            // When the same position and block id are already filed, `selectTick` decides which
            // tick to keep.
            chunks.computeIfAbsent(CloudChunk.key(chunkX, chunkZ), ignored -> new LinkedHashMap<>())
                    .merge(new TickKey(position, id), tick, NukkitAnvilPendingTicks::selectTick);
        }
    }

    /**
     * Removing the entry means each chunk's ticks are returned at most once. The result is
     * `NbtMap.EMPTY` when the chunk has no ticks or when every tick is dropped.
     */
    public NbtMap take(int chunkX, int chunkZ, int minHeight, int maxHeight, NbtMap chunk)
            throws IOException {
        Map<TickKey, SavedTick> ticks = chunks.remove(CloudChunk.key(chunkX, chunkZ));
        if (ticks == null) {
            return NbtMap.EMPTY;
        }
        List<NbtMap> tickList = new ArrayList<>(ticks.size());
        for (Map.Entry<TickKey, SavedTick> entry : ticks.entrySet()) {
            TickKey key = entry.getKey();
            Vector3i position = key.position();
            // A position outside the destination height range fails the whole chunk rather than
            // being skipped.
            if (position.getY() < minHeight || position.getY() >= maxHeight) {
                throw new IOException("Scheduled tick is outside the destination height: " + position);
            }
            // -1 means the block at the position no longer has the tick's id, so the tick is
            // dropped.
            int metadata = matchingMetadata(chunk, position, key.id());
            if (metadata < 0) {
                continue;
            }
            SavedTick tick = entry.getValue();
            tickList.add(NbtMap.builder()
                    .putInt("x", position.getX())
                    .putInt("y", position.getY())
                    .putInt("z", position.getZ())
                    .putCompound("blockState", BlockStateCodec.write(blocks.read(key.id(), metadata)))
                    .putLong("time", tick.delay())
                    .putInt("p", tick.priority())
                    .build());
        }
        // `time` carries each tick's delay, counted from a `currentTick` of 0.
        return tickList.isEmpty()
                ? NbtMap.EMPTY
                : NbtMap.builder().putInt("currentTick", 0)
                .putList("tickList", NbtType.COMPOUND, tickList)
                .build();
    }

    public void requireConsumed() throws IOException {
        if (!this.chunks.isEmpty()) {
            // The count is the number of destination chunks whose ticks were never taken.
            throw new IOException("Nukkit Anvil scheduled ticks reference "
                    + this.chunks.size() + " missing destination chunks");
        }
    }

    /**
     * Returns the block's metadata when the block at `position` has id `expectedId`, and -1
     * otherwise. The chunk's `V` byte is read unsigned to choose the section layout.
     */
    private static int matchingMetadata(NbtMap chunk, Vector3i position, int expectedId) {
        int version = chunk.getByte("V") & 0xFF;
        for (NbtMap section : chunk.getList("Sections", NbtType.COMPOUND)) {
            // Only the section whose `Y` equals the block y shifted right by 4 holds the position.
            if (section.getByte("Y") != position.getY() >> 4) {
                continue;
            }
            int x = position.getX() & 15;
            int y = position.getY() & 15;
            int z = position.getZ() & 15;
            if (version >= 2) {
                // Version 2 and later store ints in x, z, y order, with the id above the low 6
                // bits and the metadata in them. For example, id 5 with metadata 3 is stored as
                // 5<<6|3 = 323.
                int value = section.getIntArray("layer1")[x << 8 | z << 4 | y];
                return value >>> 6 == expectedId ? value & 63 : -1;
            }
            // Older sections index `Blocks` in y, z, x order and pack `Data` as two nibbles per
            // byte, even indices in the low nibble. For example, index 5 reads the high nibble of
            // byte 2.
            int index = y << 8 | z << 4 | x;
            if ((section.getByteArray("Blocks")[index] & 0xFF) != expectedId) {
                return -1;
            }
            return section.getByteArray("Data")[index >> 1] >>> ((index & 1) * 4) & 15;
        }
        // With no section at that height the block counts as id 0 with metadata 0, so only id-0
        // ticks survive there.
        return expectedId == 0 ? 0 : -1;
    }

    /**
     * Prefers the tick saved by the chunk that owns the position, then the smaller delay, then the
     * smaller priority. Ties keep `first`, the tick already stored; for example, two unowned ticks
     * with delays 5 and 3 keep the one with delay 3.
     */
    private static SavedTick selectTick(SavedTick first, SavedTick second) {
        if (first.owned() != second.owned()) {
            return first.owned() ? first : second;
        }
        int order = Integer.compare(first.delay(), second.delay());
        if (order == 0) {
            order = Integer.compare(first.priority(), second.priority());
        }
        return order <= 0 ? first : second;
    }

    private record TickKey(Vector3i position, int id) {
    }

    private record SavedTick(int delay, int priority, boolean owned) {
    }
}
