package org.dravavex.api.level;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.Server;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.misc.DroppedItem;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.level.gamerule.GameRuleMap;
import org.dravavex.api.level.particle.ParticleEmission;
import org.dravavex.api.level.particle.ParticleEmitter;
import org.dravavex.api.level.particle.ParticleType;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

/**
 * A loaded level.
 */
public interface Level {

    /**
     * The level's folder name, which identifies it.
     */
    String getId();

    /**
     * The level's name, as stored in its level data.
     */
    String getName();

    Server getServer();

    /**
     * The lowest block y of the level.
     */
    int getMinHeight();

    /**
     * The block y above the highest block of the level.
     */
    int getMaxHeight();

    /**
     * The chunk at the chunk coordinates if it is loaded; this never loads a chunk.
     */
    @Nullable
    Chunk getLoadedChunk(int chunkX, int chunkZ);

    /**
     * The block at the position, loading its chunk when needed.
     */
    Block getBlock(Vector3i position);

    /**
     * The block at the position, or null when its chunk isn't loaded or it lies outside the level.
     */
    @Nullable
    Block getLoadedBlock(Vector3i position);

    /**
     * Not marked nullable, unlike getLoadedBlock.
     */
    BlockState getBlockState(Vector3i position);

    BlockState getBlockState(Vector3i position, BlockLayer layer);

    /**
     * Writes the state and updates the neighbours.
     */
    boolean setBlockState(Vector3i position, BlockState state);

    boolean setBlockState(Vector3i position, BlockLayer layer, BlockState state);

    /**
     * Writes the state; direct sends the change at once rather than at the end of the tick, and
     * update tells the neighbours.
     */
    boolean setBlockState(Vector3i position, BlockState state, boolean direct, boolean update);

    boolean setBlockState(Vector3i position, BlockLayer layer, BlockState state, boolean direct, boolean update);

    /**
     * Tells the six neighbours of the position that it changed.
     */
    void updateAround(Vector3i position);

    /**
     * Runs the writes, holding back the neighbour updates they cause until all of them are done.
     */
    void batchBlockUpdates(Runnable writes);

    boolean breakBlock(Vector3i position);

    /**
     * Tool and entity may be null, for a break with no held item or no entity behind it. drops
     * says whether the block leaves items.
     */
    boolean breakBlock(Vector3i position, @Nullable ItemStack tool, @Nullable Entity entity, boolean drops);

    /**
     * Whether an entity stands in the way of a block of the collision shape at the position.
     */
    boolean hasPlacementObstruction(VoxelShape shape, Vector3i position);

    /**
     * The block entity at the position, or null.
     */
    @Nullable
    BlockEntity getBlockEntity(Vector3i position);

    /**
     * Runs the block's tick handler after the delay, in ticks.
     */
    void scheduleUpdate(Vector3i position, int delay);

    /**
     * Asks whether scheduleUpdate has left an update for the position that has not yet run.
     */
    boolean isUpdateScheduled(Vector3i position);

    /**
     * Drops an update that scheduleUpdate queued for the position, before it runs.
     */
    void cancelScheduledUpdate(Vector3i position);

    void playSound(Vector3i position, SoundType sound);

    void playSound(Vector3i position, SoundType sound, float volume, float pitch);

    /**
     * Plays at an exact point rather than at a block position.
     */
    void playSound(Vector3f position, SoundType sound);

    void playBlockBreakEffect(Vector3i position, BlockState state);

    /**
     * For particles that take no extra value; the emission form also passes data.
     */
    void spawnParticle(ParticleType type, Vector3f position);

    void spawnParticle(ParticleEmission emission, Vector3f position);

    /**
     * Shows an effect from the client's resources rather than a built-in particle. The emitter may
     * follow an entity.
     */
    void spawnParticleEffect(ParticleEmitter emitter, Vector3f position);

    DroppedItem dropItem(Vector3i position, ItemStack item);

    /**
     * Drops at an exact point; the Vector3i form takes a block position.
     */
    DroppedItem dropItem(Vector3f position, ItemStack item);

    /**
     * The rules of this level alone; each level keeps its own values.
     */
    GameRuleMap getGameRules();

    /**
     * The time of day, 0 to 23999.
     */
    long getTime();

    /**
     * The level time, counting every day passed.
     */
    long getFullTime();

    float getTimeRate();

    boolean isTimePaused();

    boolean hasDaylightCycle();
}
