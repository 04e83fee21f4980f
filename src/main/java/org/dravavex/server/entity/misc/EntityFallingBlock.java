package org.dravavex.server.entity.misc;

import java.util.Objects;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.misc.FallingBlock;
import org.dravavex.api.level.Location;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.entity.CloudEntity;

/**
 * A block falling as an entity. Where it lands it becomes its block again, if that cell can be
 * replaced; otherwise it is gone.
 */
public class EntityFallingBlock extends CloudEntity implements FallingBlock {

    private BlockState blockState = BlockStates.AIR;

    public EntityFallingBlock(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected float getWidth() {
        return 0.98f;
    }

    @Override
    protected float getHeight() {
        return 0.98f;
    }

    @Override
    protected float getGravity() {
        return 0.04f;
    }

    @Override
    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = Objects.requireNonNull(blockState, "blockState");
    }

    @Override
    public void tick() {
        super.tick();
        if (!isClosed() && isOnGround()) {
            land();
        }
    }

    private void land() {
        close();
        Vector3i cell = Vector3i.from(floor(getX()), floor(getY() + 1.0E-4), floor(getZ()));
        if (blockState != BlockStates.AIR && getLevel().getBlockState(cell).isReplaceable()) {
            getLevel().setBlockState(cell, blockState);
        }
    }
}
