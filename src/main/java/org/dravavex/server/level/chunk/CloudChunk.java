package org.dravavex.server.level.chunk;

import java.io.Closeable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.level.CloudLevel;

/**
 * A chunk of a level: its sections from the level's lowest section up, a height map, the
 * generation status and the saved block entities, entities and pending ticks. Block and data
 * access takes the chunk's lock, so a chunk can be saved on another thread while it is used.
 * Light is not locked: it is not stored, and only the light engines, on the thread that changes
 * the blocks, write it.
 */
public class CloudChunk implements Chunk, Closeable {

    private final CloudLevel level;
    private final int x;
    private final int z;
    private final int minHeight;
    private final int maxHeight;
    private final CloudChunkSection[] sections;
    /**
     * Per column, indexed z then x: the y just above the highest non-air primary block, or the
     * level's lowest y when the column is empty.
     */
    private final int[] heightMap;
    /**
     * Reentrant, so a thread holding lockForWrite can still call the locking getters and setters.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private ChunkGenerationStatus generationStatus;
    private List<NbtMap> blockEntities;
    private List<NbtMap> entities;
    private NbtMap pendingTicks;
    private boolean dirty;
    private boolean closed;

    CloudChunk(CloudLevel level, int x, int z, CloudChunkSection[] sections, int[] heightMap,
               ChunkGenerationStatus generationStatus, List<NbtMap> blockEntities, List<NbtMap> entities,
               NbtMap pendingTicks) {
        this.level = level;
        this.x = x;
        this.z = z;
        this.minHeight = level.getMinHeight();
        this.maxHeight = level.getMaxHeight();
        this.sections = sections;
        this.heightMap = heightMap;
        this.generationStatus = generationStatus;
        // Copied so later changes to the caller's lists do not reach the chunk.
        this.blockEntities = List.copyOf(blockEntities);
        this.entities = List.copyOf(entities);
        this.pendingTicks = Objects.requireNonNull(pendingTicks, "pendingTicks");
    }

    /**
     * The level the chunk belongs to.
     */
    public CloudLevel getLevel() {
        return level;
    }

    /**
     * A map key for the chunk position: x in the high and z in the low 32 bits.
     */
    public static long key(int chunkX, int chunkZ) {
        // The mask stops a negative z from sign-extending over x. For example, key(1, -1) =
        // 0x1_FFFFFFFF.
        return (long) chunkX << 32 | chunkZ & 0xFFFFFFFFL;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    /**
     * The lowest block y of the chunk's level.
     */
    public int getMinHeight() {
        return minHeight;
    }

    /**
     * Holds the chunk's lock until the returned chunk is closed; reads and writes through it
     * cannot interleave with other threads.
     */
    public LockedChunk lockForWrite() {
        // The same thread must close the returned chunk; until then every other thread's access to
        // this chunk blocks.
        lock.lock();
        return new LockedChunk(this, lock);
    }

    @Override
    public BlockState getBlockState(int x, int y, int z, BlockLayer layer) {
        // Checked before locking. y & 15 is the offset within the section, also for negatives: -1
        // & 15 = 15.
        checkHeight(y);
        lock.lock();
        try {
            return section(y).getBlockState(x, y & 15, z, layer);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public BlockState setBlockState(int x, int y, int z, BlockLayer layer, BlockState state) {
        checkHeight(y);
        Objects.requireNonNull(state, "state");
        lock.lock();
        try {
            CloudChunkSection section = section(y);
            BlockState previous = section.getBlockState(x, y & 15, z, layer);
            // States are compared by identity. Writing the state already there leaves the chunk
            // clean and the height map unchanged.
            if (previous != state) {
                section.setBlockState(x, y & 15, z, layer, state);
                if (layer == BlockLayer.PRIMARY) {
                    updateHeight(x, y, z, state);
                }
                dirty = true;
            }
            return previous;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getBlockLight(int x, int y, int z) {
        checkHeight(y);
        // Unlocked, as the class comment explains; section(y) still throws once the chunk is
        // closed.
        return section(y).getBlockLight(x, y & 15, z);
    }

    @Override
    public void setBlockLight(int x, int y, int z, int light) {
        checkHeight(y);
        section(y).setBlockLight(x, y & 15, z, light);
    }

    @Override
    public int getSkyLight(int x, int y, int z) {
        checkHeight(y);
        return section(y).getSkyLight(x, y & 15, z);
    }

    @Override
    public void setSkyLight(int x, int y, int z, int light) {
        checkHeight(y);
        section(y).setSkyLight(x, y & 15, z, light);
    }

    /**
     * The y of the highest non-air primary block of the column; one below the level's lowest y
     * when the column is empty.
     */
    public int getHighestBlock(int x, int z) {
        // The map stores one above the top block, so an empty column gives minHeight - 1.
        return read(() -> heightMap[z << 4 | x]) - 1;
    }

    /**
     * A copy of the height map, indexed z then x, holding the y just above each column's highest
     * block.
     */
    public int[] getHeightMap() {
        return read(heightMap::clone);
    }

    /**
     * The sections from the lowest up. The returned array is a copy, but the sections are the
     * chunk's own: use them under {@link #lockForWrite()}.
     */
    public CloudChunkSection[] getSections() {
        return read(sections::clone);
    }

    public ChunkGenerationStatus getGenerationStatus() {
        return read(() -> generationStatus);
    }

    public void setGenerationStatus(ChunkGenerationStatus status) {
        write(() -> generationStatus = Objects.requireNonNull(status, "status"));
    }

    public List<NbtMap> getBlockEntities() {
        // The lists are immutable copies, so handing them out shares nothing mutable.
        return read(() -> blockEntities);
    }

    public void setBlockEntities(List<NbtMap> blockEntities) {
        List<NbtMap> copy = List.copyOf(blockEntities);
        write(() -> this.blockEntities = copy);
    }

    public List<NbtMap> getEntities() {
        return read(() -> entities);
    }

    public void setEntities(List<NbtMap> entities) {
        List<NbtMap> copy = List.copyOf(entities);
        write(() -> this.entities = copy);
    }

    /**
     * The pending ticks as {@code {currentTick, tickList}}; empty when there are none.
     */
    public NbtMap getPendingTicks() {
        return read(() -> pendingTicks);
    }

    public void setPendingTicks(NbtMap pendingTicks) {
        Objects.requireNonNull(pendingTicks, "pendingTicks");
        write(() -> this.pendingTicks = pendingTicks);
    }

    /**
     * True when the chunk changed since it was last saved; light changes don't count, since light
     * is not stored.
     */
    public boolean isDirty() {
        return read(() -> dirty);
    }

    public void setDirty(boolean dirty) {
        write(() -> this.dirty = dirty);
    }

    /**
     * Releases the chunk: its sections are dropped and any later use fails.
     */
    @Override
    public void close() {
        write(() -> {
            closed = true;
            // The closed flag makes later access fail with a clear message instead of a
            // NullPointerException.
            Arrays.fill(sections, null);
        });
    }

    private void updateHeight(int x, int y, int z, BlockState state) {
        int index = z << 4 | x;
        // Placing a block can only raise the column. Removing one lowers it only when it was the
        // top block.
        if (state != BlockStates.AIR) {
            heightMap[index] = Math.max(heightMap[index], y + 1);
        } else if (y + 1 == heightMap[index]) {
            int top = y;
            // Scans down through air to the block below the first non-air one, stopping at
            // minHeight. Example: removing the top at y 70 with 68 and 69 air and 67 solid gives
            // 68.
            while (top > minHeight && section(top - 1).getBlockState(x, (top - 1) & 15, z, BlockLayer.PRIMARY) == BlockStates.AIR) {
                top--;
            }
            heightMap[index] = top;
        }
    }

    private CloudChunkSection section(int y) {
        if (closed) {
            throw new IllegalStateException("Chunk " + x + "," + z + " is closed");
        }
        // With minHeight -64, y 0 falls in section (0 + 64) >> 4 = 4.
        return sections[(y - minHeight) >> 4];
    }

    private void checkHeight(int y) {
        if (y < minHeight || y >= maxHeight) {
            throw new IllegalArgumentException("y " + y + " is outside the level's height " + minHeight + ".." + (maxHeight - 1));
        }
    }

    private <T> T read(Supplier<T> reader) {
        lock.lock();
        try {
            return reader.get();
        } finally {
            lock.unlock();
        }
    }

    private void write(Runnable writer) {
        lock.lock();
        try {
            writer.run();
        } finally {
            lock.unlock();
        }
    }
}
