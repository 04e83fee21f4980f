package org.dravavex.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.random.RandomGenerator;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockLootContext;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.misc.DroppedItem;
import org.dravavex.api.event.block.BlockDropItemEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.BlockShapeMode;
import org.dravavex.api.level.DayCycle;
import org.dravavex.api.level.FluidCollisionMode;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.RayTraceContext;
import org.dravavex.api.level.gamerule.GameRuleMap;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.level.particle.ParticleEmission;
import org.dravavex.api.level.particle.ParticleEmitter;
import org.dravavex.api.level.particle.ParticleNumber;
import org.dravavex.api.level.particle.ParticleStruct;
import org.dravavex.api.level.particle.ParticleType;
import org.dravavex.api.level.particle.ParticleVariable;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.BlockHitResult;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.LevelEventPacket;
import org.dravavex.protocol.bedrock.packet.PlaySoundPacket;
import org.dravavex.protocol.bedrock.packet.SpawnParticleEffectPacket;
import org.dravavex.protocol.bedrock.packet.UpdateBlockPacket;
import org.dravavex.server.CloudServer;
import org.dravavex.server.block.BlockLayerRules;
import org.dravavex.server.block.BlockLayers;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.block.BlockStateCodec;
import org.dravavex.server.block.CloudBlock;
import org.dravavex.server.block.component.CauldronBlockHandlers;
import org.dravavex.server.blockentity.BaseBlockEntity;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.misc.EntityItem;
import org.dravavex.server.entity.projectile.EntityProjectile;
import org.dravavex.server.entity.vehicle.EntityChestBoat;
import org.dravavex.server.inject.LevelModule;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.level.chunk.CloudChunkSection;
import org.dravavex.server.level.generator.FlatGenerator;
import org.dravavex.server.level.light.BlockLightEngine;
import org.dravavex.server.level.light.LevelLightEngine;
import org.dravavex.server.level.light.LightOcclusion;
import org.dravavex.server.level.light.SkyLightEngine;
import org.dravavex.server.level.provider.LevelProvider;
import org.dravavex.server.network.LevelTimePacketFactory;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudBlockEntityRegistry;
import org.dravavex.server.registry.CloudEnchantmentRegistry;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * An open level: its chunks, loaded from storage or generated when first used, their blocks and
 * light, the entities in it, and its data. The server's tick loop runs {@link #tick()}; chunks and
 * level data are written back by {@link #save()}.
 */
@Log4j2
public class CloudLevel implements Level {

    /**
     * The level event that shows a block breaking; its data is the block's runtime id.
     */
    static final int EVENT_DESTROY_BLOCK = 2001;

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
    /**
     * Keyed by CloudChunk.key(x, z). The map is concurrent because getLoadedChunk reads it without
     * the lock getChunk holds.
     */
    private final Map<Long, CloudChunk> chunks = new ConcurrentHashMap<>();
    @Getter
    private final LevelClock clock = new LevelClock();
    @Getter
    private final RandomGenerator random;
    /**
     * scheduledUpdates and scheduledByPosition always hold the same updates. The map enforces one
     * update per position and gives the lookup for cancelling.
     */
    private final PriorityQueue<ScheduledUpdate> scheduledUpdates = new PriorityQueue<>();
    private final Map<Vector3i, ScheduledUpdate> scheduledByPosition = new HashMap<>();
    /**
     * Grows with every scheduled update and orders updates that are due at the same tick.
     */
    private long scheduleOrder;
    /**
     * Keyed by unique id. Insertion order makes entities tick in the order they were added.
     */
    private final Map<Long, CloudEntity> entities = new LinkedHashMap<>();
    private final Map<UUID, CloudPlayer> players = new ConcurrentHashMap<>();
    /**
     * Keyed by position, with the secondary layer's key shifted up by the level's height so the
     * two layers of a position don't collide. A later write to the same key replaces the earlier
     * packet, so only the final state is sent.
     */
    private final Map<Vector3i, BedrockPacket> pendingBlockPackets = new LinkedHashMap<>();
    /**
     * The nesting depth of batchBlockUpdates. Neighbour updates run only when it drops back to 0.
     */
    private int batchDepth;
    private final Set<Vector3i> batchedNeighbourUpdates = new LinkedHashSet<>();
    /**
     * Null until the first sendTime, so the first tick always sends the game rules and the time.
     */
    private @Nullable Boolean clientDrivesTime;
    private final Map<Vector3i, BaseBlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<BaseBlockEntity> updatingBlockEntities = new LinkedHashSet<>();

    @Inject
    public CloudLevel(CloudServer server, @Named(LevelModule.LEVEL_ID) String id, LevelProvider provider, CloudLevelData levelData) {
        this.server = Objects.requireNonNull(server, "server");
        this.id = Objects.requireNonNull(id, "id");
        this.provider = Objects.requireNonNull(provider, "provider");
        this.levelData = Objects.requireNonNull(levelData, "levelData");
        // Overworld -64..320, nether 0..128, end 0..256.
        this.minHeight = switch (levelData.getDimension()) {
            case 0 -> -64;
            case 1, 2 -> 0;
            // Only dimensions 0 to 2 get past this point, so maxHeight's default case is reached
            // only by 2.
            default -> throw new IllegalArgumentException("Unknown dimension " + levelData.getDimension() + " of level " + id);
        };
        this.maxHeight = switch (levelData.getDimension()) {
            case 0 -> 320;
            case 1 -> 128;
            default -> 256;
        };
        // The clock resumes from the stored time and pause state.
        this.clock.setTotalTicks(levelData.getTime());
        this.clock.setPaused(levelData.isTimePaused());
        // The level id is mixed into the seed, so levels sharing a seed draw different numbers.
        this.random = new Random(levelData.getSeed() ^ id.hashCode());
    }

    @Override
    public String getName() {
        return levelData.getName();
    }

    /**
     * The middle of the spawn block's bottom face.
     */
    public Vector3f getSpawnLocation() {
        return levelData.getSpawn().toFloat().add(0.5f, 0, 0.5f);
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
        // The arithmetic shift keeps the sign: -64 gives -4.
        return minHeight >> 4;
    }

    public int getSectionsCount() {
        // Overworld (320 + 64) >> 4 = 24 sections, nether 8, end 16.
        return (maxHeight - minHeight) >> 4;
    }

    // ---- Time, weather and game rules

    /**
     * The time of day, 0 to 23999.
     */
    @Override
    public long getTime() {
        return DayCycle.timeOfDay(clock.getTotalTicks());
    }

    /**
     * The level time, counting every day passed.
     */
    @Override
    public long getFullTime() {
        return clock.getTotalTicks();
    }

    @Override
    public float getTimeRate() {
        return clock.getRate();
    }

    @Override
    public boolean isTimePaused() {
        return clock.isPaused();
    }

    /**
     * Only the overworld has days and nights.
     */
    @Override
    public boolean hasDaylightCycle() {
        return getDimension() == 0;
    }

    /**
     * The ticks the level has run, which go on whatever the clock does.
     */
    public long getGameTime() {
        return levelData.getCurrentTick();
    }

    @Override
    public GameRuleMap getGameRules() {
        return levelData.getGameRules();
    }

    public boolean isRaining() {
        return levelData.isRaining();
    }

    public boolean isThundering() {
        return levelData.isThundering();
    }

    public void setRaining(boolean raining) {
        levelData.setRaining(raining);
        // Rain lasts 12000 to 23999 ticks; a dry spell lasts 12000 to 179999.
        levelData.setRainTime(raining ? 12000 + random.nextInt(12000) : 12000 + random.nextInt(168000));
    }

    /**
     * Runs one tick: the clock, time packets, weather, due and random block updates, entities and
     * the block changes to send.
     */
    public void tick() {
        // Game time advances even when the clock is paused or doesn't run, so scheduled updates
        // keep their pace.
        levelData.setCurrentTick(levelData.getCurrentTick() + 1);
        // The clock runs only in the overworld, and only while doDaylightCycle is on.
        if (hasDaylightCycle() && getGameRules().get(GameRules.DO_DAYLIGHT_CYCLE)) {
            clock.tick();
        }
        // Copied into the level data every tick so that save writes the current time.
        levelData.setTime(clock.getTotalTicks());
        levelData.setTimePaused(clock.isPaused());
        sendTime();
        tickWeather();
        runScheduledUpdates();
        runRandomTicks();
        tickEntities();
        tickBlockEntities();
        // Runs last, so a block changed several times during the tick sends only its final state.
        flushBlockPackets();
    }

    /**
     * The client runs the clock itself while it runs at the normal pace; otherwise the server
     * sends the time every tick. A change between the two resends the game rules, whose daylight
     * cycle rule tells the client which it is.
     */
    private void sendTime() {
        boolean automatic = LevelTimePacketFactory.advancesAutomatically(this);
        // On the first call, and on any change of mode, the rules are sent before the time.
        if (clientDrivesTime == null || clientDrivesTime != automatic) {
            clientDrivesTime = automatic;
            broadcast(LevelTimePacketFactory.gameRules(this));
            broadcast(LevelTimePacketFactory.time(this));
        } else if (!automatic) {
            broadcast(LevelTimePacketFactory.time(this));
        }
    }

    /**
     * Counts the rain and thunder down and turns them on or off when their time is up; a level
     * without a count yet (a new one) only draws how long its weather lasts.
     */
    private void tickWeather() {
        if (!hasDaylightCycle()) {
            return;
        }
        int rainTime = levelData.getRainTime();
        // A count of 1 means time is up, and rain flips. A count of 0 or less keeps the current
        // weather and only draws a new length; e.g. raining with a count of 1 stops, while raining
        // with 0 goes on.
        if (rainTime <= 1) {
            setRaining(rainTime == 1 != levelData.isRaining());
        } else {
            levelData.setRainTime(rainTime - 1);
        }
        int thunderTime = levelData.getThunderTime();
        if (thunderTime <= 1) {
            boolean thundering = thunderTime == 1 != levelData.isThundering();
            levelData.setThundering(thundering);
            // Thunder lasts 3600 to 15599 ticks; a calm spell lasts 12000 to 179999.
            levelData.setThunderTime(thundering ? 3600 + random.nextInt(12000) : 12000 + random.nextInt(168000));
        } else {
            levelData.setThunderTime(thunderTime - 1);
        }
        if (isRaining()) {
            tickPrecipitation();
        }
    }

    /**
     * While it rains, one random column of every loaded chunk catches the rain: a cauldron that is
     * its highest block may fill. Every biome here is plains, where it rains rather than snows.
     */
    private void tickPrecipitation() {
        // Iterates a fixed copy, so the chunks visited don't change if the handler loads more.
        for (CloudChunk chunk : List.copyOf(chunks.values())) {
            int x = random.nextInt(16);
            int z = random.nextInt(16);
            // A y below minHeight is treated as a column with no block.
            int y = chunk.getHighestBlock(x, z);
            if (y < minHeight || chunk.getBlockState(x, y, z, BlockLayer.PRIMARY).getType() != BlockTypes.CAULDRON) {
                continue;
            }
            // x is 0 to 15 and the low 4 bits of chunk.getX() << 4 are zero, so the or adds x,
            // also for negative chunks: chunk -1 with x 3 gives -13.
            CauldronBlockHandlers.collectPrecipitation(getBlock(Vector3i.from(chunk.getX() << 4 | x, y, chunk.getZ() << 4 | z)), false, random);
        }
    }

    // ---- Chunks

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
        // Blocks until storage answers. False means the chunk isn't stored.
        boolean stored = join(provider.readChunk(builder));
        if (!stored) {
            FlatGenerator.INSTANCE.generate(builder);
        }
        CloudChunk chunk = builder.build();
        // A generated chunk is marked dirty so the next save writes it.
        chunk.setDirty(!stored);
        // Light is not stored. The chunk is published first, so light spreading out of it through
        // the level reaches its own cells too.
        chunks.put(CloudChunk.key(chunkX, chunkZ), chunk);
        LevelLightEngine.initialize(this, chunk);
        // Scheduled updates are restored after the chunk is published, so the map lookups they do
        // don't load it again.
        loadPendingTicks(chunk);
        for (NbtMap tag : chunk.getBlockEntities()) {
            BaseBlockEntity blockEntity = CloudBlockEntityRegistry.get().load(chunk, tag);
            if (blockEntity != null) {
                addBlockEntity(blockEntity);
            }
        }
        for (NbtMap tag : chunk.getEntities()) {
            // Only chest boat tags are spawned. Other entity tags stay as tags and are written
            // back unchanged by entityData.
            if (EntityChestBoat.isChestBoat(tag)) {
                EntityChestBoat.load(this, tag).spawn();
            }
        }
        return chunk;
    }

    /**
     * Loads or generates the chunks within the radius, in chunks, of the centre chunk.
     */
    public void loadChunks(int centerX, int centerZ, int radius) {
        // Loads a square of (2 × radius + 1)² chunks, e.g. 25 for radius 2.
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                getChunk(x, z);
            }
        }
    }

    // ---- Blocks

    /**
     * The block at the position, loading its chunk when needed.
     */
    @Override
    public CloudBlock getBlock(Vector3i position) {
        // Reading the states loads or generates the chunk when needed; positions outside the
        // height read as air.
        return new CloudBlock(this, position, getBlockState(position, BlockLayer.PRIMARY), getBlockState(position, BlockLayer.SECONDARY));
    }

    /**
     * The block at the position, or null when its chunk isn't loaded or it lies outside the level.
     */
    @Override
    public @Nullable CloudBlock getLoadedBlock(Vector3i position) {
        // Checks the height and the chunk first, so this never loads a chunk.
        if (position.getY() < minHeight || position.getY() >= maxHeight
                || getLoadedChunk(position.getX() >> 4, position.getZ() >> 4) == null) {
            return null;
        }
        return getBlock(position);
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
        // >> 4 and & 15 floor for negative coordinates: x -1 is chunk -1, local 15.
        return getChunk(position.getX() >> 4, position.getZ() >> 4)
                .getBlockState(position.getX() & 15, position.getY(), position.getZ() & 15, layer);
    }

    /**
     * Writes the state and updates the neighbours.
     */
    @Override
    public boolean setBlockState(Vector3i position, BlockState state) {
        return setBlockState(position, BlockLayer.PRIMARY, state, false, true);
    }

    @Override
    public boolean setBlockState(Vector3i position, BlockLayer layer, BlockState state) {
        return setBlockState(position, layer, state, false, true);
    }

    @Override
    public boolean setBlockState(Vector3i position, BlockState state, boolean direct, boolean update) {
        return setBlockState(position, BlockLayer.PRIMARY, state, direct, update);
    }

    /**
     * Writes the state into the layer; a write into the primary layer keeps the position's liquid
     * by {@link BlockLayerRules}.
     * A new block type runs the old type's ON_REMOVE and the new one's ON_ADDED, then every write
     * runs ON_STATE_CHANGED (a liquid change ON_LIQUID_CHANGED); light is updated, the change is
     * sent to the players who see the chunk (at once when direct, else at the end of the tick)
     * and, when update is set, the neighbours are told.
     *
     * @return false when the position is outside the level
     */
    @Override
    public boolean setBlockState(Vector3i position, BlockLayer layer, BlockState state, boolean direct, boolean update) {
        Objects.requireNonNull(state, "state");
        if (position.getY() < minHeight || position.getY() >= maxHeight) {
            return false;
        }
        CloudChunk chunk = getChunk(position.getX() >> 4, position.getZ() >> 4);
        int x = position.getX() & 15;
        int z = position.getZ() & 15;
        BlockLayers before = new BlockLayers(chunk.getBlockState(x, position.getY(), z, BlockLayer.PRIMARY),
                chunk.getBlockState(x, position.getY(), z, BlockLayer.SECONDARY));
        // The layer rules decide both layers. A write that changes nothing returns true without
        // running hooks, light or packets.
        BlockLayers after = BlockLayerRules.resolveReplacement(before, layer, state);
        if (after.equals(before)) {
            return true;
        }
        chunk.setBlockState(x, position.getY(), z, BlockLayer.PRIMARY, after.primary());
        chunk.setBlockState(x, position.getY(), z, BlockLayer.SECONDARY, after.secondary());
        // Light is updated before any hook runs, so handlers read the new light.
        relight(position, before.primary(), after.primary());
        relight(position, before.secondary(), after.secondary());
        // Both layers are always queued, even when only one changed.
        queueBlockPacket(position, BlockLayer.PRIMARY, after.primary(), direct);
        queueBlockPacket(position, BlockLayer.SECONDARY, after.secondary(), direct);

        BlockType oldType = before.primary().getType();
        BlockType newType = after.primary().getType();
        if (oldType != newType) {
            // ON_REMOVE sees the old states. A block entity it left invalid is removed before the
            // new type's ON_ADDED runs, so ON_ADDED can put in a new one.
            run(oldType, BlockComponents.ON_REMOVE, new CloudBlock(this, position, before.primary(), before.secondary()));
            BaseBlockEntity blockEntity = blockEntities.get(position);
            if (blockEntity != null && !blockEntity.isValid()) {
                removeBlockEntity(blockEntity);
            }
        }
        CloudBlock written = new CloudBlock(this, position, after.primary(), after.secondary());
        if (oldType != newType) {
            run(newType, BlockComponents.ON_ADDED, written);
        }
        // ON_STATE_CHANGED runs on any primary change, including a type change. ON_LIQUID_CHANGED
        // runs only when just the secondary layer changed, and receives the previous liquid.
        if (before.primary() != after.primary()) {
            run(newType, BlockComponents.ON_STATE_CHANGED, written);
        }
        if (before.secondary() != after.secondary() && before.primary() == after.primary()) {
            component(newType, BlockComponents.ON_LIQUID_CHANGED).execute(written,
                    new CloudBlock(this, position, before.primary(), before.secondary()).getLiquid());
        }
        if (update) {
            updateAround(position);
        }
        return true;
    }

    private void relight(Vector3i position, BlockState before, BlockState after) {
        if (LightOcclusion.affectsLight(server.getBlockRegistry(), before, after)) {
            List<Vector3i> changed = List.of(position);
            BlockLightEngine.update(this, changed);
            if (getDimension() == 0) {
                SkyLightEngine.update(this, changed);
            }
        }
    }

    private void run(BlockType type, org.dravavex.api.block.BlockComponent<ComplexBlockHandler> key, CloudBlock block) {
        component(type, key).execute(block);
    }

    private <T> T component(BlockType type, org.dravavex.api.block.BlockComponent<T> key) {
        return server.getBlockRegistry().requireComponent(type, key);
    }

    /**
     * Tells the six neighbours of the position that it changed; inside
     * {@link #batchBlockUpdates} this waits until the batch ends.
     */
    @Override
    public void updateAround(Vector3i position) {
        // While batching, each position is collected once, and its neighbours are told when the
        // outermost batch ends.
        if (batchDepth > 0) {
            batchedNeighbourUpdates.add(position);
            return;
        }
        // The changed block is built only once a loaded neighbour is found. Unloaded neighbours
        // are neither told nor loaded.
        CloudBlock changed = null;
        for (Direction direction : Direction.values()) {
            CloudBlock neighbour = getLoadedBlock(direction.relative(position));
            if (neighbour != null) {
                if (changed == null) {
                    changed = getBlock(position);
                }
                neighbour.requireComponent(BlockComponents.ON_NEIGHBOUR_CHANGED).execute(neighbour, changed);
            }
        }
    }

    /**
     * Runs the writes, holding back the neighbour updates they cause until all of them are done.
     */
    @Override
    public void batchBlockUpdates(Runnable writes) {
        // Nested batches only raise the depth. The finally restores it even when the writes throw.
        batchDepth++;
        try {
            writes.run();
        } finally {
            batchDepth--;
        }
        if (batchDepth == 0 && !batchedNeighbourUpdates.isEmpty()) {
            // The set is copied and cleared first. Since the depth is 0 here, writes made by these
            // updates tell their neighbours at once.
            List<Vector3i> positions = new ArrayList<>(batchedNeighbourUpdates);
            batchedNeighbourUpdates.clear();
            positions.forEach(this::updateAround);
        }
    }

    /**
     * Breaks the block without a tool, dropping its loot.
     */
    @Override
    public boolean breakBlock(Vector3i position) {
        return breakBlock(position, null, null, true);
    }

    /**
     * Clears the block through its ON_DESTROY (by default it becomes air and its liquid stays),
     * then, with drops, lets it fall as item entities what its GET_LOOT gives (unless the doEntityDrops rule is off; a player breaking it
     * gets a BlockDropItemEvent that may cancel them), plays the break effect and runs AFTER_BREAK.
     *
     * @return false when there was nothing to break, or ON_DESTROY left the block as it was
     */
    @Override
    public boolean breakBlock(Vector3i position, @Nullable ItemStack tool, @Nullable Entity entity, boolean drops) {
        CloudBlock block = getBlock(position);
        BlockState state = block.getState();
        // Air and liquids can't be broken.
        if (state == BlockStates.AIR || state.getType().isLiquid()) {
            return false;
        }
        block.requireComponent(BlockComponents.ON_DESTROY).execute(block, entity);
        // ON_DESTROY leaving the same state means the block refused to break, so there are no
        // drops, effect or AFTER_BREAK.
        if (getBlockState(position) == state) {
            return false;
        }
        // Built even without drops, because AFTER_BREAK needs it.
        BlockLootContext context = new BlockLootContext(tool == null ? ItemStack.EMPTY : tool, entity,
                tool == null ? List.of() : CloudEnchantmentRegistry.getEnchantments(tool));
        if (drops && getGameRules().get(GameRules.DO_ENTITY_DROPS)) {
            Vector3f center = position.toFloat().add(0.5f, 0.5f, 0.5f);
            List<DroppedItem> dropped = new ArrayList<>();
            for (ItemStack loot : block.requireComponent(BlockComponents.GET_LOOT).execute(block, context)) {
                if (!loot.isEmpty()) {
                    dropped.add(dropItem(center, loot));
                }
            }
            // The items are spawned first; a cancelled event closes them again.
            if (entity instanceof Player player && !dropped.isEmpty()) {
                BlockDropItemEvent event = server.getEventManager().fire(new BlockDropItemEvent(block, state, player, dropped));
                if (event.isCancelled()) {
                    dropped.forEach(item -> ((CloudEntity) item).close());
                }
            }
        }
        // The effect and AFTER_BREAK run even when drops are off.
        playBlockBreakEffect(position, state);
        block.requireComponent(BlockComponents.AFTER_BREAK).execute(block, context);
        return true;
    }

    /**
     * Places the block the item places at the target, or stacks it into the clicked block when
     * that one accepts it (CAN_BE_REPLACED). The target must be replaceable; RESOLVE_PLACEMENT_STATE
     * gives the state, CAN_BE_PLACED and CAN_SURVIVE must agree, no entity may stand in its collision
     * shape ({@link #hasPlacementObstruction}), and ON_PLACE writes it, the
     * position's liquid staying with a block that holds it ({@link BlockLayerRules}).
     *
     * @param consume whether placing uses up one of the items, which it doesn't in creative mode
     * @return the item left, or null when nothing was placed
     */
    public @Nullable ItemStack tryPlaceBlock(Block target, Block clicked, Direction face, Vector3f click, ItemStack item,
                                             Player player, boolean consume) {
        BlockType placement = CloudItemRegistry.get().getPlacement(item.getType());
        // An item type that places no block, or an empty stack, places nothing.
        if (placement == null || item.isEmpty()) {
            return null;
        }
        BlockState state = placement.getDefaultState();
        Block at = target;
        // A clicked block that takes the item in wins over the block beside it. Otherwise the
        // target must be replaceable, a liquid, or accept the item through CAN_BE_REPLACED.
        if (clicked.getState() != BlockStates.AIR && component(clicked.getState().getType(), BlockComponents.CAN_BE_REPLACED)
                .execute(clicked, state, player, face, click)) {
            at = clicked;
        } else if (!target.getState().isReplaceable() && !target.getState().getType().isLiquid()
                && !component(target.getState().getType(), BlockComponents.CAN_BE_REPLACED).execute(target, state, player, face, click)) {
            return null;
        }
        BlockState resolved = component(placement, BlockComponents.RESOLVE_PLACEMENT_STATE).execute(state, at, player, face, click);
        // The checks short-circuit in order. ON_PLACE comes last because it writes, and a false
        // from it means nothing was placed. CAN_SURVIVE sees the resolved state with the
        // position's current secondary layer.
        if (resolved == null || !component(placement, BlockComponents.CAN_BE_PLACED).execute(at)
                || !component(placement, BlockComponents.CAN_SURVIVE).execute(new CloudBlock(this, at.getPosition(), resolved, at.getSecondaryState()))
                || hasPlacementObstruction(resolved.getCollisionShape(), at.getPosition())
                || !component(placement, BlockComponents.ON_PLACE).execute(resolved, player, at.getPosition(), face, click)) {
            return null;
        }
        // With consume false, or in creative mode, the stack is returned unchanged.
        return consume && !player.isCreative() ? item.decreaseCount() : item;
    }

    /**
     * Whether an entity other than an item, a projectile or a spectator stands in the shape put at
     * the position.
     */
    @Override
    public boolean hasPlacementObstruction(VoxelShape shape, Vector3i position) {
        // Moves the local shape to world coordinates before testing entity boxes.
        VoxelShape placed = shape.move(position.getX(), position.getY(), position.getZ());
        for (CloudEntity entity : entities.values()) {
            if (!entity.isClosed() && !(entity instanceof EntityItem) && !(entity instanceof EntityProjectile)
                    && !(entity instanceof Player player && player.isSpectator()) && placed.overlaps(entity.getBoundingBox())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first block the ray meets on its way, by the shape the context asks for, and the liquids
     * it stops at; null when it meets none within its length or reaches an unloaded chunk.
     */
    public @Nullable BlockHitResult rayTraceBlocks(RayTraceContext context) {
        // The ray runs from t 0 at from to t 1 at to, along delta.
        double[] origin = {context.from().getX(), context.from().getY(), context.from().getZ()};
        double[] delta = {context.to().getX() - origin[0], context.to().getY() - origin[1], context.to().getZ() - origin[2]};
        int[] cell = new int[3];
        double[] next = new double[3];
        double[] span = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(origin[axis]);
            // span is the t needed to cross one whole cell on the axis. next is the t at which the
            // ray leaves the current cell on that axis. E.g. origin x 0.25 with delta x 2 gives
            // span 0.5 and next 0.375.
            span[axis] = delta[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / delta[axis]);
            next[axis] = delta[axis] == 0 ? Double.POSITIVE_INFINITY
                    : (delta[axis] > 0 ? cell[axis] + 1 - origin[axis] : origin[axis] - cell[axis]) * span[axis];
        }
        while (true) {
            CloudBlock block = getLoadedBlock(Vector3i.from(cell[0], cell[1], cell[2]));
            if (block == null) {
                // An unloaded cell, or one outside the height, ends the trace with null, even if a
                // hit lies beyond it.
                return null;
            }
            BlockHitResult hit = traceBlock(context, block, origin, delta);
            // The axis whose boundary comes first; ties go to the later axis.
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            // A hit in the current cell is returned before stepping. A next beyond 1 means the ray
            // ends inside this cell.
            if (hit != null || next[axis] > 1) {
                return hit;
            }
            cell[axis] += delta[axis] > 0 ? 1 : -1;
            next[axis] += span[axis];
        }
    }

    /**
     * Where the ray first enters a box of the block's shape, or of its cell when it holds a liquid
     * the ray stops at.
     */
    private static @Nullable BlockHitResult traceBlock(RayTraceContext context, CloudBlock block, double[] origin, double[] delta) {
        Vector3i position = block.getPosition();
        // best holds the entry t and the entry axis in an array so the lambda can write them; an
        // axis of -1 means no hit.
        double[] best = {Double.POSITIVE_INFINITY, -1};
        VoxelShape.BoxConsumer trace = (minX, minY, minZ, maxX, maxY, maxZ) -> {
            double[] min = {position.getX() + minX, position.getY() + minY, position.getZ() + minZ};
            double[] max = {position.getX() + maxX, position.getY() + maxY, position.getZ() + maxZ};
            double enter = 0;
            double exit = 1;
            int enterAxis = -1;
            for (int axis = 0; axis < 3; axis++) {
                // A ray parallel to this axis misses when its origin is outside the box's slab.
                if (delta[axis] == 0) {
                    if (origin[axis] < min[axis] || origin[axis] > max[axis]) {
                        return;
                    }
                    continue;
                }
                // The t values at which the ray crosses the box's two planes on this axis.
                double first = (min[axis] - origin[axis]) / delta[axis];
                double second = (max[axis] - origin[axis]) / delta[axis];
                if (Math.min(first, second) > enter) {
                    enter = Math.min(first, second);
                    enterAxis = axis;
                }
                exit = Math.min(exit, Math.max(first, second));
            }
            // Only a box entered at a t above 0 counts, so a box the ray starts inside isn't hit.
            // exit is capped at 1, so boxes beyond the ray's end are missed.
            if (enterAxis >= 0 && enter <= exit && enter < best[0]) {
                best[0] = enter;
                best[1] = enterAxis;
            }
        };
        (context.shapeMode() == BlockShapeMode.OUTLINE ? block.getOutlineShape()
                : block.getCollisionShape(context.collisionContext())).forEachBox(trace);
        LiquidState liquid = block.getLiquid();
        if (context.fluidMode() == FluidCollisionMode.ANY && !liquid.isEmpty()
                || context.fluidMode() == FluidCollisionMode.SOURCE_ONLY && liquid.isSource()) {
            // A liquid the ray stops at is traced as the whole cell.
            trace.accept(0, 0, 0, 1, 1, 1);
        }
        if (best[1] < 0) {
            return null;
        }
        int axis = (int) best[1];
        // The face entered is the one facing against the travel: a ray moving toward +x enters
        // through the west face.
        Direction face = switch (axis) {
            case 0 -> delta[0] > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> delta[1] > 0 ? Direction.DOWN : Direction.UP;
            default -> delta[2] > 0 ? Direction.NORTH : Direction.SOUTH;
        };
        return new BlockHitResult(block, face, Vector3f.from((float) (origin[0] + delta[0] * best[0]),
                (float) (origin[1] + delta[1] * best[0]), (float) (origin[2] + delta[2] * best[0])));
    }

    // ---- Scheduled and random updates

    /**
     * Runs the block's ON_TICK after the delay, in ticks; a position holds one scheduled update at
     * a time, and scheduling again while one waits does nothing.
     */
    @Override
    public void scheduleUpdate(Vector3i position, int delay) {
        if (scheduledByPosition.containsKey(position)) {
            return;
        }
        // The delay is at least 1, so 0 or a negative delay runs on the next tick. due is counted
        // in game time, which runs even while the clock is paused.
        ScheduledUpdate update = new ScheduledUpdate(position, getGameTime() + Math.max(1, delay), scheduleOrder++);
        scheduledUpdates.add(update);
        scheduledByPosition.put(position, update);
    }

    @Override
    public boolean isUpdateScheduled(Vector3i position) {
        return scheduledByPosition.containsKey(position);
    }

    @Override
    public void cancelScheduledUpdate(Vector3i position) {
        ScheduledUpdate update = scheduledByPosition.remove(position);
        if (update != null) {
            scheduledUpdates.remove(update);
        }
    }

    private void runScheduledUpdates() {
        // Updates scheduled while this loop runs are due at least one tick later, so a block that
        // reschedules itself can't run twice in one tick.
        while (!scheduledUpdates.isEmpty() && scheduledUpdates.peek().due() <= getGameTime()) {
            ScheduledUpdate update = scheduledUpdates.poll();
            // Removed from the map before ON_TICK runs, so the handler can schedule the same
            // position again.
            scheduledByPosition.remove(update.position());
            // An update due at an unloaded position is dropped.
            CloudBlock block = getLoadedBlock(update.position());
            if (block != null) {
                block.requireComponent(BlockComponents.ON_TICK).execute(block, random);
            }
        }
    }

    /**
     * In every loaded section that holds blocks, runs ON_RANDOM_TICK at as many random positions
     * as the randomTickSpeed rule says.
     */
    private void runRandomTicks() {
        int speed = getGameRules().get(GameRules.RANDOM_TICK_SPEED);
        if (speed <= 0) {
            return;
        }
        for (CloudChunk chunk : List.copyOf(chunks.values())) {
            CloudChunkSection[] sections = chunk.getSections();
            for (int index = 0; index < sections.length; index++) {
                CloudChunkSection section = sections[index];
                // Sections that are null or empty are skipped. Each other section draws speed
                // positions, and the same position may be drawn twice.
                if (section == null || section.isEmpty()) {
                    continue;
                }
                for (int count = 0; count < speed; count++) {
                    int x = random.nextInt(16);
                    int y = random.nextInt(16);
                    int z = random.nextInt(16);
                    BlockState state = section.getBlockState(x, y, z, BlockLayer.PRIMARY);
                    // An air draw still uses up one of the speed draws.
                    if (state == BlockStates.AIR) {
                        continue;
                    }
                    // Section index 0 in the overworld has y (-4 << 4) | y, starting at -64.
                    Vector3i position = Vector3i.from(chunk.getX() << 4 | x, (getMinSectionY() + index) << 4 | y, chunk.getZ() << 4 | z);
                    component(state.getType(), BlockComponents.ON_RANDOM_TICK)
                            .execute(new CloudBlock(this, position, state, section.getBlockState(x, y, z, BlockLayer.SECONDARY)), random);
                }
            }
        }
    }

    /**
     * The scheduled updates of a chunk as stored with it: {@code {currentTick, tickList: [{x, y, z,
     * time, blockState}]}}, time being the tick they are due.
     */
    private NbtMap pendingTicks(CloudChunk chunk) {
        List<NbtMap> ticks = new ArrayList<>();
        for (ScheduledUpdate update : scheduledUpdates) {
            Vector3i position = update.position();
            if (position.getX() >> 4 == chunk.getX() && position.getZ() >> 4 == chunk.getZ()) {
                ticks.add(NbtMap.builder().putInt("x", position.getX()).putInt("y", position.getY()).putInt("z", position.getZ())
                        .putLong("time", update.due())
                        .putCompound("blockState", BlockStateCodec.write(getBlockState(position))).build());
            }
        }
        // currentTick is stored so that loading can turn due ticks back into delays. A chunk with
        // no updates stores an empty map.
        return ticks.isEmpty() ? NbtMap.EMPTY : NbtMap.builder().putInt("currentTick", (int) getGameTime())
                .putList("tickList", NbtType.COMPOUND, ticks).build();
    }

    private void loadPendingTicks(CloudChunk chunk) {
        NbtMap stored = chunk.getPendingTicks();
        for (NbtMap tick : stored.getList("tickList", NbtType.COMPOUND)) {
            Vector3i position = Vector3i.from(tick.getInt("x"), tick.getInt("y"), tick.getInt("z"));
            // The delay is the stored due tick minus the stored game time, at least 1. An update
            // due at 1050 and saved at 1000 runs 50 ticks after loading, whatever the game time is
            // then.
            scheduleUpdate(position, (int) Math.max(1, tick.getLong("time") - stored.getInt("currentTick")));
        }
    }

    // ---- Entities and players

    /**
     * Adds the entity to the level, which ticks it from now on, and shows it to the players who
     * see its chunk.
     */
    public void addEntity(CloudEntity entity) {
        entities.put(entity.getUniqueId(), entity);
        if (entity instanceof CloudPlayer player) {
            players.put(player.getUuid(), player);
            // A joining player gets the rules and the time at once, since sendTime sends them only
            // on a change or while the client doesn't run the clock.
            player.sendPacket(LevelTimePacketFactory.gameRules(this));
            player.sendPacket(LevelTimePacketFactory.time(this));
        }
        addChunkPacket(entity.getPosition(), entity.createAddPacket());
    }

    public void removeEntity(CloudEntity entity) {
        // Only an entity that was in the level sends a remove packet, so removing it twice does
        // nothing.
        if (entities.remove(entity.getUniqueId()) != null) {
            if (entity instanceof CloudPlayer player) {
                players.remove(player.getUuid());
            }
            addChunkPacket(entity.getPosition(), entity.createRemovePacket());
        }
    }

    public Collection<CloudEntity> getEntities() {
        return Collections.unmodifiableCollection(entities.values());
    }

    /**
     * The entities whose bounding boxes intersect the box.
     */
    public Iterable<Entity> getNearbyEntities(BoundingBox box) {
        List<Entity> nearby = new ArrayList<>();
        for (CloudEntity entity : entities.values()) {
            if (!entity.isClosed() && entity.getBoundingBox().intersects(box)) {
                nearby.add(entity);
            }
        }
        return nearby;
    }

    /**
     * The players in the level, by their account id.
     */
    public Map<UUID, CloudPlayer> getPlayers() {
        return Collections.unmodifiableMap(players);
    }

    private void tickEntities() {
        // Iterates a copy, because ticking may add or remove entities. Closed entities are removed
        // here instead of being ticked.
        for (CloudEntity entity : List.copyOf(entities.values())) {
            if (entity.isClosed()) {
                removeEntity(entity);
            } else {
                entity.tick();
            }
        }
    }

    /**
     * Drops the item as an item entity at the centre of the block.
     */
    @Override
    public DroppedItem dropItem(Vector3i position, ItemStack item) {
        return dropItem(position.toFloat().add(0.5f, 0.5f, 0.5f), item);
    }

    /**
     * Drops the item as an item entity at the position, with a small random push.
     */
    @Override
    public DroppedItem dropItem(Vector3f position, ItemStack item) {
        EntityItem dropped = (EntityItem) CloudEntityRegistry.get().newEntity(EntityTypes.ITEM, Location.from(position, 0, 0, this));
        dropped.setItem(item);
        // A horizontal push of -0.1 to 0.1 on x and z, and 0.2 upward.
        dropped.setMotion(Vector3f.from(random.nextFloat() * 0.2f - 0.1f, 0.2f, random.nextFloat() * 0.2f - 0.1f));
        dropped.spawn();
        return dropped;
    }

    // ---- Block entities

    /**
     * The block entity at the position, or null.
     */
    @Override
    public @Nullable BlockEntity getBlockEntity(Vector3i position) {
        return blockEntities.get(position);
    }

    /**
     * Puts the block entity at its position, closing one that was there.
     */
    public void addBlockEntity(BaseBlockEntity blockEntity) {
        BaseBlockEntity previous = blockEntities.put(blockEntity.getPosition(), blockEntity);
        // Replacing a block entity closes the old one and stops its updates. Adding the same
        // object again does nothing.
        if (previous != null && previous != blockEntity) {
            previous.close();
            updatingBlockEntities.remove(previous);
        }
    }

    public void removeBlockEntity(BaseBlockEntity blockEntity) {
        // Removes only when this exact object is mapped at its position, so a replacement placed
        // there stays.
        if (blockEntities.remove(blockEntity.getPosition(), blockEntity)) {
            blockEntity.close();
            updatingBlockEntities.remove(blockEntity);
        }
    }

    public Collection<BaseBlockEntity> getBlockEntities() {
        return Collections.unmodifiableCollection(blockEntities.values());
    }

    /**
     * Has the block entity's onUpdate run every tick until it returns false.
     */
    public void scheduleBlockEntityUpdate(BaseBlockEntity blockEntity) {
        updatingBlockEntities.add(blockEntity);
    }

    private void tickBlockEntities() {
        // Iterates a copy, because onUpdate may schedule other block entities.
        for (BaseBlockEntity blockEntity : List.copyOf(updatingBlockEntities)) {
            if (blockEntity.isClosed() || !blockEntity.onUpdate()) {
                updatingBlockEntities.remove(blockEntity);
            }
        }
    }

    /**
     * The chunk's entity data: the tags the level keeps as they were, and the chest boats that
     * stand in the chunk.
     */
    private List<NbtMap> entityData(CloudChunk chunk) {
        List<NbtMap> data = new ArrayList<>();
        for (NbtMap tag : chunk.getEntities()) {
            // Stored chest boat tags are replaced by the live boats. A boat is saved in the chunk
            // it stands in now.
            if (!EntityChestBoat.isChestBoat(tag)) {
                data.add(tag);
            }
        }
        for (CloudEntity entity : entities.values()) {
            Vector3i position = entity.getPosition().toInt();
            if (entity instanceof EntityChestBoat boat && !boat.isClosed() && position.getX() >> 4 == chunk.getX()
                    && position.getZ() >> 4 == chunk.getZ()) {
                data.add(boat.save());
            }
        }
        return data;
    }

    /**
     * The stored form of the block entities in the chunk.
     */
    private List<NbtMap> blockEntityData(CloudChunk chunk) {
        List<NbtMap> data = new ArrayList<>();
        for (BaseBlockEntity blockEntity : blockEntities.values()) {
            Vector3i position = blockEntity.getPosition();
            if (!blockEntity.isClosed() && position.getX() >> 4 == chunk.getX() && position.getZ() >> 4 == chunk.getZ()) {
                data.add(blockEntity.save());
            }
        }
        return data;
    }

    // ---- Effects and packets

    @Override
    public void playSound(Vector3i position, SoundType sound) {
        playSound(position.toFloat().add(0.5f, 0.5f, 0.5f), sound, 1, 1);
    }

    @Override
    public void playSound(Vector3i position, SoundType sound, float volume, float pitch) {
        playSound(position.toFloat().add(0.5f, 0.5f, 0.5f), sound, volume, pitch);
    }

    @Override
    public void playSound(Vector3f position, SoundType sound) {
        playSound(position, sound, 1, 1);
    }

    public void playSound(Vector3f position, SoundType sound, float volume, float pitch) {
        PlaySoundPacket packet = new PlaySoundPacket();
        packet.setSound(sound.getName());
        packet.setPosition(position);
        packet.setVolume(volume);
        packet.setPitch(pitch);
        addChunkPacket(position, packet);
    }

    /**
     * Shows the state breaking at the position.
     */
    @Override
    public void playBlockBreakEffect(Vector3i position, BlockState state) {
        LevelEventPacket packet = new LevelEventPacket();
        packet.setType(EVENT_DESTROY_BLOCK);
        packet.setPosition(position.toFloat().add(0.5f, 0.5f, 0.5f));
        packet.setData(BlockPalette.INSTANCE.getDefinition(state).getRuntimeId());
        addChunkPacket(position.toFloat(), packet);
    }

    @Override
    public void spawnParticle(ParticleType type, Vector3f position) {
        spawnParticle(new ParticleEmission(type), position);
    }

    @Override
    public void spawnParticle(ParticleEmission emission, Vector3f position) {
        SpawnParticleEffectPacket packet = new SpawnParticleEffectPacket();
        packet.setIdentifier("minecraft:" + emission.type().getName());
        packet.setPosition(position);
        // A data value of 0 sends no molang variables.
        packet.setMolangVariablesJson(emission.data() == 0 ? null : "[{\"name\":\"variable.data\",\"value\":{\"type\":\"float\",\"value\":"
                + emission.data() + "}}]");
        addChunkPacket(position, packet);
    }

    @Override
    public void spawnParticleEffect(ParticleEmitter emitter, Vector3f position) {
        SpawnParticleEffectPacket packet = new SpawnParticleEffectPacket();
        packet.setIdentifier(emitter.type().getId().toString());
        packet.setPosition(position);
        if (emitter.entity() != null) {
            packet.setUniqueEntityId(emitter.entity().getUniqueId());
        }
        StringBuilder json = new StringBuilder("[");
        // A comma goes before every entry except the first: a length above 1 means something
        // already follows the "[".
        emitter.variables().forEach((name, value) -> json.append(json.length() > 1 ? "," : "")
                .append("{\"name\":\"").append(name).append("\",\"value\":").append(molang(value)).append('}'));
        packet.setMolangVariablesJson(json.append(']').toString());
        addChunkPacket(position, packet);
    }

    private static String molang(ParticleVariable value) {
        if (value instanceof ParticleNumber number) {
            return "{\"type\":\"float\",\"value\":" + number.value() + "}";
        }
        StringBuilder json = new StringBuilder("{\"type\":\"struct\",\"value\":{");
        ((ParticleStruct) value).members().forEach((name, member) -> json.append(json.charAt(json.length() - 1) == '{' ? "" : ",")
                .append('"').append(name).append("\":").append(molang(member)));
        return json.append("}}").toString();
    }

    /**
     * Sends the packet to the players who see the chunk at the position.
     */
    public void addChunkPacket(Vector3i position, BedrockPacket packet) {
        addChunkPacket(position.toFloat(), packet);
    }

    public void addChunkPacket(Vector3f position, BedrockPacket packet) {
        // Floors the position before the shift, so -0.5 falls in chunk -1.
        int chunkX = position.getFloorX() >> 4;
        int chunkZ = position.getFloorZ() >> 4;
        for (CloudPlayer player : players.values()) {
            if (isViewing(player, chunkX, chunkZ)) {
                player.sendPacket(packet);
            }
        }
    }

    private void broadcast(BedrockPacket packet) {
        players.values().forEach(player -> player.sendPacket(packet));
    }

    private boolean isViewing(CloudPlayer player, int chunkX, int chunkZ) {
        int distance = server.getConfigurations().getViewDistance();
        // A square of chunks around the player's chunk, counted in chunks: a view distance of 4
        // covers 9 × 9 chunks.
        return Math.abs((player.getPosition().getFloorX() >> 4) - chunkX) <= distance
                && Math.abs((player.getPosition().getFloorZ() >> 4) - chunkZ) <= distance;
    }

    private void queueBlockPacket(Vector3i position, BlockLayer layer, BlockState state, boolean direct) {
        UpdateBlockPacket packet = new UpdateBlockPacket();
        packet.setBlockPosition(position);
        packet.setRuntimeId(BlockPalette.INSTANCE.getDefinition(state).getRuntimeId());
        // Data layer 0 is the primary layer, 1 the secondary.
        packet.setDataLayer(layer == BlockLayer.PRIMARY ? 0 : 1);
        if (direct) {
            addChunkPacket(position, packet);
        } else {
            // The secondary layer's key is shifted up by the level's height, e.g. 384 in the
            // overworld, so it never meets a primary key.
            pendingBlockPackets.put(layer == BlockLayer.PRIMARY ? position : position.add(0, maxHeight - minHeight, 0), packet);
        }
    }

    private void flushBlockPackets() {
        if (pendingBlockPackets.isEmpty()) {
            return;
        }
        // Copied and cleared before sending.
        List<BedrockPacket> packets = new ArrayList<>(pendingBlockPackets.values());
        pendingBlockPackets.clear();
        for (BedrockPacket packet : packets) {
            addChunkPacket(((UpdateBlockPacket) packet).getBlockPosition(), packet);
        }
    }

    // ---- Light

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
     * The light at the position: its block light, or its sky light less the darkness of the time
     * of day and the weather, whichever is brighter.
     */
    public int getFullLight(Vector3i position) {
        int sky = getSkyLightAt(position.getX(), position.getY(), position.getZ())
                - SkyLightEngine.skyDarkness(getTime(), isRaining() ? 1 : 0, isThundering() ? 1 : 0);
        // The sky term is floored at 0, because the darkness can exceed the sky light.
        return Math.max(getBlockLightAt(position.getX(), position.getY(), position.getZ()), Math.max(0, sky));
    }

    /**
     * Whether the position lies within server.properties' spawn-protection of the spawn, counted
     * in blocks along x and z.
     */
    public boolean isInSpawnRadius(Vector3i position) {
        Vector3i spawn = levelData.getSpawn();
        int radius = server.getConfigurations().getSpawnProtection();
        // A square of columns: radius 16 covers 33 × 33 and ignores y. A radius of 0 or less
        // protects nothing.
        return radius > 0 && Math.max(Math.abs(position.getX() - spawn.getX()), Math.abs(position.getZ() - spawn.getZ())) <= radius;
    }

    // ---- Storage

    /**
     * Writes the chunks changed since they were last saved, with their scheduled updates and block
     * entities, and the level data, and waits for both.
     *
     * @throws UncheckedIOException when storage fails
     */
    public void save() {
        List<CloudChunk> changed = new ArrayList<>();
        for (CloudChunk chunk : chunks.values()) {
            NbtMap ticks = pendingTicks(chunk);
            // The stored game time changes every tick; only a changed list of updates counts.
            if (!ticks.getList("tickList", NbtType.COMPOUND).equals(chunk.getPendingTicks().getList("tickList", NbtType.COMPOUND))) {
                chunk.setPendingTicks(ticks);
                chunk.setDirty(true);
            }
            List<NbtMap> blockEntityData = blockEntityData(chunk);
            // Any change in the block entities' saved tags marks the chunk dirty.
            if (!blockEntityData.equals(chunk.getBlockEntities())) {
                chunk.setBlockEntities(blockEntityData);
                chunk.setDirty(true);
            }
            List<NbtMap> entityData = entityData(chunk);
            if (!entityData.equals(chunk.getEntities())) {
                chunk.setEntities(entityData);
                chunk.setDirty(true);
            }
            if (chunk.isDirty()) {
                changed.add(chunk);
            }
        }
        // Both writes start before either is waited on, so they run side by side.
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
            // The finally releases the chunks and closes storage even when save throws.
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
            // Unwraps the failure: a runtime cause is rethrown as it is, an IOException as
            // UncheckedIOException, and anything else as the CompletionException.
            if (e.getCause() instanceof RuntimeException cause) {
                throw cause;
            }
            if (e.getCause() instanceof IOException cause) {
                throw new UncheckedIOException(cause);
            }
            throw e;
        }
    }

    /**
     * A block update due at a tick; updates due at the same tick run in the order they were
     * scheduled.
     */
    private record ScheduledUpdate(Vector3i position, long due, long order) implements Comparable<ScheduledUpdate> {

        @Override
        public int compareTo(ScheduledUpdate other) {
            // order is unique, so no two updates compare equal and ties at one tick keep the
            // scheduling order.
            return due != other.due ? Long.compare(due, other.due) : Long.compare(order, other.order);
        }
    }
}
