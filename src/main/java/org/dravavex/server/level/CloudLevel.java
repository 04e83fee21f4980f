package org.dravavex.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.level.Level;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.CloudServer;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.level.generator.FlatGenerator;
import org.dravavex.server.level.light.BlockLightEngine;
import org.dravavex.server.level.light.LevelLightEngine;
import org.dravavex.server.level.light.LightOcclusion;
import org.dravavex.server.level.light.SkyLightEngine;
import org.dravavex.server.level.provider.LevelProvider;

/**
 * An open level: its chunks, loaded from storage or generated when first used, their blocks and
 * light, and its data. Chunks and level data are written back by {@link #save()}.
 */
public class CloudLevel implements Level {

    @Getter
    private final CloudServer server;
    @Getter
    private final String id;
    @Getter
    private final LevelProvider provider;
    @Getter
    private final CloudLevelData levelData;
    @Getter
    private final int minHeight;
    @Getter
    private final int maxHeight;
    private final Map<Long, CloudChunk> chunks = new ConcurrentHashMap<>();

    public CloudLevel(CloudServer server, String id, LevelProvider provider, CloudLevelData levelData) {
        this.server = Objects.requireNonNull(server, "server");
        this.id = Objects.requireNonNull(id, "id");
        this.provider = Objects.requireNonNull(provider, "provider");
        this.levelData = Objects.requireNonNull(levelData, "levelData");
        // Overworld -64..320, nether 0..128, end 0..256.
        this.minHeight = switch (levelData.getDimension()) {
            case 0 -> -64;
            case 1, 2 -> 0;
            default -> throw new IllegalArgumentException("Unknown dimension " + levelData.getDimension() + " of level " + id);
        };
        this.maxHeight = switch (levelData.getDimension()) {
            case 0 -> 320;
            case 1 -> 128;
            default -> 256;
        };
    }

    @Override
    public String getName() {
        return levelData.getName();
    }

    /**
     * 0 for the overworld, 1 for the nether, 2 for the end.
     */
    public int getDimension() {
        return levelData.getDimension();
    }

    /**
     * The lowest section y, the lowest block y shifted right by 4.
     */
    public int getMinSectionY() {
        return minHeight >> 4;
    }

    public int getSectionsCount() {
        return (maxHeight - minHeight) >> 4;
    }

    /**
     * A builder for a chunk of this level; {@code level::chunkBuilder} is a
     * {@link org.dravavex.server.level.chunk.CloudChunkBuilderFactory}.
     */
    public CloudChunkBuilder chunkBuilder(int chunkX, int chunkZ) {
        return new CloudChunkBuilder(this, chunkX, chunkZ);
    }

    @Override
    public @Nullable CloudChunk getLoadedChunk(int chunkX, int chunkZ) {
        return chunks.get(CloudChunk.key(chunkX, chunkZ));
    }

    public Collection<CloudChunk> getLoadedChunks() {
        return Collections.unmodifiableCollection(chunks.values());
    }

    /**
     * The chunk, loaded from storage or else generated, and lit, when it isn't loaded yet.
     */
    public synchronized CloudChunk getChunk(int chunkX, int chunkZ) {
        CloudChunk loaded = getLoadedChunk(chunkX, chunkZ);
        if (loaded != null) {
            return loaded;
        }
        CloudChunkBuilder builder = chunkBuilder(chunkX, chunkZ);
        boolean stored = join(provider.readChunk(builder));
        if (!stored) {
            FlatGenerator.INSTANCE.generate(builder);
        }
        CloudChunk chunk = builder.build();
        chunk.setDirty(!stored);
        // Light is not stored. The chunk is published first, so light spreading out of it through
        // the level reaches its own cells too.
        chunks.put(CloudChunk.key(chunkX, chunkZ), chunk);
        LevelLightEngine.initialize(this, chunk);
        return chunk;
    }

    /**
     * Loads or generates the chunks within the radius, in chunks, of the centre chunk.
     */
    public void loadChunks(int centerX, int centerZ, int radius) {
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                getChunk(x, z);
            }
        }
    }

    @Override
    public BlockState getBlockState(Vector3i position) {
        return getBlockState(position, BlockLayer.PRIMARY);
    }

    @Override
    public BlockState getBlockState(Vector3i position, BlockLayer layer) {
        if (position.getY() < minHeight || position.getY() >= maxHeight) {
            return BlockStates.AIR;
        }
        return getChunk(position.getX() >> 4, position.getZ() >> 4)
                .getBlockState(position.getX() & 15, position.getY(), position.getZ() & 15, layer);
    }

    @Override
    public boolean setBlockState(Vector3i position, BlockState state) {
        return setBlockState(position, BlockLayer.PRIMARY, state);
    }

    /**
     * Sets the state and, when the change can alter light, spreads block light and (in the
     * overworld) sky light again from the position.
     */
    @Override
    public boolean setBlockState(Vector3i position, BlockLayer layer, BlockState state) {
        if (position.getY() < minHeight || position.getY() >= maxHeight) {
            return false;
        }
        BlockState previous = getChunk(position.getX() >> 4, position.getZ() >> 4)
                .setBlockState(position.getX() & 15, position.getY(), position.getZ() & 15, layer, state);
        if (LightOcclusion.affectsLight(server.getBlockRegistry(), previous, state)) {
            List<Vector3i> changed = List.of(position);
            BlockLightEngine.update(this, changed);
            if (getDimension() == 0) {
                SkyLightEngine.update(this, changed);
            }
        }
        return true;
    }

    /**
     * The block light at the position, 0 to 15; 0 outside the level's height.
     */
    public int getBlockLightAt(int x, int y, int z) {
        if (y < minHeight || y >= maxHeight) {
            return 0;
        }
        return getChunk(x >> 4, z >> 4).getBlockLight(x & 15, y, z & 15);
    }

    /**
     * The sky light at the position, 0 to 15: full above the level and none below it.
     */
    public int getSkyLightAt(int x, int y, int z) {
        if (y < minHeight || y >= maxHeight) {
            return y < minHeight ? 0 : 15;
        }
        return getChunk(x >> 4, z >> 4).getSkyLight(x & 15, y, z & 15);
    }

    /**
     * Writes the chunks changed since they were last saved and the level data, and waits for
     * both.
     *
     * @throws UncheckedIOException when storage fails
     */
    public void save() {
        List<CloudChunk> changed = chunks.values().stream().filter(CloudChunk::isDirty).toList();
        CompletableFuture<Void> chunkWrite = provider.saveChunks(changed);
        CompletableFuture<Void> dataWrite = provider.saveLevelData(levelData);
        join(chunkWrite);
        join(dataWrite);
    }

    /**
     * Saves the level, then releases its chunks and closes its storage.
     */
    public void close() {
        try {
            save();
        } finally {
            chunks.values().forEach(CloudChunk::close);
            chunks.clear();
            try {
                provider.close();
            } catch (IOException e) {
                throw new UncheckedIOException("Unable to close level " + id, e);
            }
        }
    }

    private static <T> T join(CompletableFuture<T> future) {
        try {
            return future.join();
        } catch (CompletionException e) {
            if (e.getCause() instanceof RuntimeException cause) {
                throw cause;
            }
            if (e.getCause() instanceof IOException cause) {
                throw new UncheckedIOException(cause);
            }
            throw e;
        }
    }
}
