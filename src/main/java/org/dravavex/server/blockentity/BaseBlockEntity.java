package org.dravavex.server.blockentity;

import java.util.Objects;

import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.protocol.bedrock.packet.BlockEntityDataPacket;
import org.dravavex.server.block.CloudBlock;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

/**
 * What every block entity has: its type, chunk and position, whether it is closed, and how it is
 * saved and shown to the players.
 */
public abstract class BaseBlockEntity implements BlockEntity {

    private final BlockEntityType<?> type;
    private final CloudChunk chunk;
    private final Vector3i position;
    private boolean closed;

    protected BaseBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        this.type = Objects.requireNonNull(type, "type");
        // The chunk must be a CloudChunk; any other Chunk throws here. Unlike type and position, a
        // null chunk is not rejected here and fails later in getLevel.
        this.chunk = (CloudChunk) chunk;
        this.position = Objects.requireNonNull(position, "position");
    }

    @Override
    public BlockEntityType<?> getType() {
        return type;
    }

    @Override
    public CloudLevel getLevel() {
        return chunk.getLevel();
    }

    @Override
    public Vector3i getPosition() {
        return position;
    }

    @Override
    public CloudBlock getBlock() {
        // Each call takes a new snapshot of the block at the position.
        return getLevel().getBlock(position);
    }

    /**
     * Runs every tick while the entity is scheduled; returning false stops that. A plain block
     * entity has nothing to do.
     */
    public boolean onUpdate() {
        return false;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // Closing only sets the flag, which spawnToAll checks. It does not cancel a scheduled
        // update.
        closed = true;
    }

    /**
     * Whether the block at the position is still one this entity belongs to.
     */
    public boolean isValid() {
        // Only the block's type is checked, not its full state.
        return CloudBlockEntityRegistry.get().belongsTo(type, getLevel().getBlockState(position).getType());
    }

    @Override
    public void scheduleUpdate() {
        getLevel().scheduleBlockEntityUpdate(this);
    }

    /**
     * Whether the players are sent this entity's data.
     */
    public boolean isSpawnable() {
        // By default nothing is sent, so spawnToAll does nothing unless a subclass returns true
        // here.
        return false;
    }

    /**
     * Marks the chunk as changed, so the entity is saved with it.
     */
    @Override
    public void setDirty() {
        chunk.setDirty(true);
    }

    /**
     * Sends the entity's client data to the players who see its chunk.
     */
    @Override
    public void spawnToAll() {
        if (isSpawnable() && !closed) {
            BlockEntityDataPacket packet = new BlockEntityDataPacket();
            packet.setBlockPosition(position);
            packet.setData(getClientData());
            // The packet goes to the players of the chunk that holds the position.
            getLevel().addChunkPacket(position, packet);
        }
    }

    /**
     * The stored form: the type's id, the position and what {@link #saveAdditionalData} adds.
     */
    public NbtMap save() {
        // Subclasses write into the same builder after id, x, y and z have been put.
        NbtMapBuilder tag = base();
        saveAdditionalData(tag);
        return tag.build();
    }

    /**
     * The players' form: the type's id, the position and the client data.
     */
    public NbtMap getClientData() {
        NbtMapBuilder tag = base();
        saveClientData(tag);
        return tag.build();
    }

    /**
     * Adds what the entity stores; by default its client data.
     */
    public void saveAdditionalData(NbtMapBuilder tag) {
        // By default the stored form is the client data, so a subclass that overrides only
        // saveClientData has that data saved too.
        saveClientData(tag);
    }

    /**
     * Adds what the players are shown.
     */
    protected void saveClientData(NbtMapBuilder tag) {
    }

    /**
     * Reads back what {@link #saveAdditionalData} stored.
     */
    public void loadAdditionalData(NbtMap tag) {
    }

    private NbtMapBuilder base() {
        return NbtMap.builder().putString("id", type.getId())
                .putInt("x", position.getX()).putInt("y", position.getY()).putInt("z", position.getZ());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + position + ")";
    }
}
