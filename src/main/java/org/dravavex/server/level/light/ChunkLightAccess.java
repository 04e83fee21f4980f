/*
 * Serves the light engines from a level's loaded chunks, reading and writing block or sky light
 * depending on the Type fixed at construction. Positions outside the level's height range, or in
 * chunks that are not loaded, read as null and ignore writes. Chunk lookups are remembered per
 * instance, so each instance reflects which chunks were loaded when first asked.
 */
package org.dravavex.server.level.light;

import java.util.HashMap;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.chunk.CloudChunk;

public class ChunkLightAccess implements LightAccess {
    private final Level level;
    private final Type type;
    /**
     * Served for its own coordinates instead of asking the level, so the engine works on the
     * handle the caller holds, such as a locked chunk.
     */
    private final @Nullable Chunk initializing;
    /**
     * Null values record chunks that were not loaded, which is why chunk() tests containsKey
     * rather than relying on get.
     */
    private final Map<Long, @Nullable Chunk> chunks = new HashMap<>();

    public ChunkLightAccess(Level level, Type type) {
        this(level, type, null);
    }

    public ChunkLightAccess(Level level, Type type, @Nullable Chunk initializing) {
        this.level = level;
        this.type = type;
        this.initializing = initializing;
    }

    @Override
    public BlockRegistry registry() {
        return level.getServer().getBlockRegistry();
    }

    @Override
    public int minHeight() {
        return level.getMinHeight();
    }

    @Override
    public int maxHeight() {
        return level.getMaxHeight();
    }

    @Override
    public @Nullable Sample read(Vector3i position) {
        if (position.getY() < minHeight() || position.getY() >= maxHeight()) {
            return null;
        }

        Chunk chunk = chunk(position);
        if (chunk == null) {
            return null;
        }

        // Masking yields the local coordinate for negatives as well: x = -1 gives 15, while -1 >>
        // 4 gives chunk -1.
        int x = position.getX() & 15;
        int y = position.getY();
        int z = position.getZ() & 15;
        int light = this.type == Type.BLOCK ? chunk.getBlockLight(x, y, z) : chunk.getSkyLight(x, y, z);
        return new Sample(chunk.getBlockState(x, y, z, BlockLayer.PRIMARY), chunk.getBlockState(x, y, z, BlockLayer.SECONDARY), light);
    }

    @Override
    public void write(Vector3i position, int light) {
        if (position.getY() < minHeight() || position.getY() >= maxHeight()) {
            return;
        }

        Chunk chunk = chunk(position);
        if (chunk == null) {
            return;
        }

        if (this.type == Type.BLOCK) {
            chunk.setBlockLight(position.getX() & 15, position.getY(), position.getZ() & 15, light);
        } else {
            chunk.setSkyLight(position.getX() & 15, position.getY(), position.getZ() & 15, light);
        }
    }

    private @Nullable Chunk chunk(Vector3i position) {
        int x = position.getX() >> 4;
        int z = position.getZ() >> 4;
        if (this.initializing != null && x == this.initializing.getX() && z == this.initializing.getZ()) {
            return this.initializing;
        }

        long key = CloudChunk.key(x, z);
        if (!this.chunks.containsKey(key)) {
            this.chunks.put(key, this.level.getLoadedChunk(x, z));
        }
        return this.chunks.get(key);
    }
}
