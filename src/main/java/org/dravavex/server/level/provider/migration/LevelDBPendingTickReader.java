/*
 * Collects the pending block ticks for one chunk from the tag 0x33 records of that chunk and of
 * its neighbours at +1 X, +1 Z and +1 on both. It converts each tick to the destination format and
 * returns them in a compound with currentTick 0 and a tickList. Each source record's ticks are
 * checked against that record's chunk border and the destination height. Ticks that land in the
 * target chunk are keyed by position and block type, so a tick repeated across records is kept
 * once, as chosen by selectTick. Saved absolute times become delays relative to the record's own
 * currentTick.
 */
package org.dravavex.server.level.provider.migration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockType;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NbtList;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.block.BlockStateCodec;
import org.iq80.leveldb.DB;

public class LevelDBPendingTickReader {

    private final DB database;
    private final int dimension;
    private final LevelDBChunkCodec codec;

    public LevelDBPendingTickReader(DB database, int dimension, LevelDBChunkCodec codec) {
        this.database = Objects.requireNonNull(database, "database");
        this.dimension = dimension;
        this.codec = Objects.requireNonNull(codec, "codec");
    }

    public NbtMap read(int chunkX, int chunkZ, int minimumY, int maximumY) throws IOException {
        Map<TickKey, ImportedTick> ticks = new LinkedHashMap<>();
        // Neighbouring chunks on the positive side may hold ticks that belong to this chunk
        for (int offsetX = 0; offsetX <= 1; offsetX++) {
            for (int offsetZ = 0; offsetZ <= 1; offsetZ++) {
                // addExact throws at Integer.MAX_VALUE instead of wrapping round to a chunk on the
                // far side of the world.
                int currentSourceX = Math.addExact(chunkX, offsetX);
                int currentSourceZ = Math.addExact(chunkZ, offsetZ);
                byte[] data = this.database.get(LevelDBImportKeys.key(currentSourceX, currentSourceZ, this.dimension, 0x33));
                if (data == null) {
                    continue;
                }
                try {
                    readRecord(data, currentSourceX, currentSourceZ, chunkX, chunkZ, minimumY, maximumY, ticks);
                } catch (IOException | RuntimeException e) {
                    // A failure in any one source record is rethrown with both the source and
                    // target chunk coordinates.
                    throw new IOException("Invalid pending ticks in source chunk (" + currentSourceX + ", " + currentSourceZ
                            + ") while importing chunk (" + chunkX + ", " + chunkZ + ")", e);
                }
            }
        }
        // When no tick applies, the empty map is returned instead of a compound with an empty
        // tickList.
        if (ticks.isEmpty()) {
            return NbtMap.EMPTY;
        }
        // LinkedHashMap keeps each key in the order it was first seen, and merge replaces a value
        // without moving its key.
        List<NbtMap> values = ticks.values()
                .stream()
                .map(ImportedTick::tag)
                .toList();
        return NbtMap.builder()
                .putInt("currentTick", 0)
                .putList("tickList", NbtType.COMPOUND, values)
                .build();
    }

    private void readRecord(byte[] data, int sourceChunkX, int sourceChunkZ, int targetChunkX, int targetChunkZ,
                            int minimumY, int maximumY, Map<TickKey, ImportedTick> ticks) throws IOException {
        NbtMap root = readRoot(data);
        // The root must carry an int currentTick and a list typed as compound, which lets each
        // element be cast to NbtMap below.
        if (!root.containsKey("currentTick", NbtType.INT)
                || !(root.get("tickList") instanceof NbtList<?> values)
                || values.getType() != NbtType.COMPOUND) {
            throw new IOException("Pending ticks require an integer currentTick and a compound tickList");
        }
        for (Object value : values) {
            NbtMap entry = (NbtMap) value;
            if (!entry.containsKey("x", NbtType.INT) || !entry.containsKey("y", NbtType.INT)
                    || !entry.containsKey("z", NbtType.INT)) {
                throw new IOException("Pending tick has invalid coordinates: " + entry);
            }
            Vector3i position = Vector3i.from(entry.getInt("x"), entry.getInt("y"), entry.getInt("z"));
            // Computed as longs so shifting a large chunk coordinate cannot overflow; chunk 3, for
            // example, spans blocks 48 to 63.
            long chunkMinimumX = ((long) sourceChunkX) << 4;
            long chunkMinimumZ = ((long) sourceChunkZ) << 4;
            long chunkMaximumX = chunkMinimumX + 15;
            long chunkMaximumZ = chunkMinimumZ + 15;
            // Saved ticks may reach up to two blocks past the lower chunk border
            if (position.getX() < chunkMinimumX - 2 || position.getX() > chunkMaximumX
                    || position.getZ() < chunkMinimumZ - 2 || position.getZ() > chunkMaximumZ) {
                throw new IOException("Pending tick is outside its saved chunk border: " + position);
            }
            // For source chunk 3 and target 2, a tick at x=46 passes the border check and gives 46
            // >> 4 = 2, so it is kept, while x=50 falls in chunk 3 and is skipped; the arithmetic
            // shift also maps x=-1 to chunk -1.
            if (position.getX() >> 4 != targetChunkX || position.getZ() >> 4 != targetChunkZ) {
                continue;
            }
            // The height range is half-open: minimumY is included and maximumY is excluded.
            if (position.getY() < minimumY || position.getY() >= maximumY) {
                throw new IOException("Pending tick is outside the destination height: " + position);
            }
            if (!entry.containsKey("time", NbtType.LONG)) {
                throw new IOException("Pending tick has no long delay: " + position);
            }
            BlockState state = this.codec.readTickState(entry);
            // The delay is the saved time minus the record's currentTick, floored at zero: time
            // 105 with currentTick 100 gives 5, and time 90 gives 0.
            long delay = Math.max(0, Math.subtractExact(entry.getLong("time"), root.getInt("currentTick")));
            NbtMap imported = NbtMap.builder()
                    .putInt("x", position.getX())
                    .putInt("y", position.getY())
                    .putInt("z", position.getZ())
                    .putCompound("blockState", BlockStateCodec.write(state))
                    .putLong("time", delay)
                    .putInt("p", entry.getInt("p"))
                    .build();
            // Owned is true only for ticks read from the target chunk's own record rather than
            // from a neighbour's.
            ImportedTick tick = new ImportedTick(imported,
                    sourceChunkX == targetChunkX && sourceChunkZ == targetChunkZ);
            ticks.merge(new TickKey(position, state.getType()), tick, LevelDBPendingTickReader::selectTick);
        }
    }

    /**
     * Prefers a tick from the target's own record; between ticks of equal ownership it keeps the
     * smaller delay, then the smaller p, and on a full tie the tick already held.
     */
    private static ImportedTick selectTick(ImportedTick current, ImportedTick addition) {
        if (current.owned() != addition.owned()) {
            return current.owned() ? current : addition;
        }
        int comparison = Long.compare(current.tag().getLong("time"), addition.tag().getLong("time"));
        if (comparison == 0) {
            comparison = Integer.compare(current.tag().getInt("p"), addition.tag().getInt("p"));
        }
        return comparison <= 0 ? current : addition;
    }

    private static NbtMap readRoot(byte[] data) throws IOException {
        try (ByteArrayInputStream bytes = new ByteArrayInputStream(data);
             NBTInputStream input = NbtUtils.createReaderLE(bytes)) {
            Object root = input.readTag();
            // Trailing bytes after the single root compound are rejected, unlike entity records,
            // which may hold several compounds.
            if (!(root instanceof NbtMap map) || bytes.available() != 0) {
                throw new IOException("Pending ticks must contain one root compound");
            }
            return map;
        }
    }

    private record TickKey(Vector3i position, BlockType type) {
    }

    private record ImportedTick(NbtMap tag, boolean owned) {
    }
}
