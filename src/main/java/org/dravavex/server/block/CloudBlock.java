/*
 * Binds one level and position to a two-layer snapshot of block states, primary and secondary,
 * kept by the superclass. Getters read that snapshot, while the neighbour lookups, refresh and the
 * setters go to the level. A block therefore keeps its states after the level changes, and refresh
 * gives a fresh one. The component lookups and the shape queries use the snapshot's primary type
 * and state, with a shape context built from the position.
 */
package org.dravavex.server.block;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponent;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.BlockShapeContext;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.CloudLevel;

/**
 * A block position of a level with the states it held when the block was taken. Handlers compare
 * {@link #getState()} with the level's current state to see whether the block changed since.
 */
public class CloudBlock extends CloudBlockSnapshot implements Block {

    private final CloudLevel level;
    private final Vector3i position;

    public CloudBlock(CloudLevel level, Vector3i position, BlockState primary, BlockState secondary) {
        // The snapshot array holds the primary state first and the secondary state second.
        super(new BlockState[]{primary, secondary});
        this.level = level;
        this.position = position;
    }

    @Override
    public CloudLevel getLevel() {
        return level;
    }

    @Override
    public Vector3i getPosition() {
        return position;
    }

    @Override
    public int getX() {
        return position.getX();
    }

    @Override
    public int getY() {
        return position.getY();
    }

    @Override
    public int getZ() {
        return position.getZ();
    }

    @Override
    public BlockState getState() {
        // This reads the snapshot, not the level, so it may be stale after a set call.
        return getState(BlockLayer.PRIMARY);
    }

    @Override
    public BlockState getSecondaryState() {
        return getState(BlockLayer.SECONDARY);
    }

    /**
     * The liquid of the block: a liquid block itself (a bubble column is water), else the liquid
     * held in the secondary layer.
     */
    @Override
    public LiquidState getLiquid() {
        LiquidState primary = liquid(getState());
        // A liquid in the primary layer wins. The secondary layer is consulted only when the
        // primary gives EMPTY, so a non-liquid primary with water in the secondary reports a water
        // source.
        return primary.isEmpty() ? liquid(getSecondaryState()) : primary;
    }

    private static LiquidState liquid(BlockState state) {
        if (state.getType() == BlockTypes.WATER || state.getType() == BlockTypes.BUBBLE_COLUMN) {
            return LiquidState.source(LiquidTypes.WATER);
        } else if (state.getType() == BlockTypes.LAVA) {
            return LiquidState.source(LiquidTypes.LAVA);
        } else if (state.getType() == BlockTypes.FLOWING_WATER) {
            // Every flowing block reports one below FULL_AMOUNT, whatever its own traits hold.
            return LiquidState.flowing(LiquidTypes.WATER, LiquidState.FULL_AMOUNT - 1, false);
        } else if (state.getType() == BlockTypes.FLOWING_LAVA) {
            return LiquidState.flowing(LiquidTypes.LAVA, LiquidState.FULL_AMOUNT - 1, false);
        }
        return LiquidState.EMPTY;
    }

    @Override
    public CloudBlock getRelative(int x, int y, int z) {
        // The offset is added to this position, and the new block is read from the level's current
        // states.
        return level.getBlock(position.add(x, y, z));
    }

    @Override
    public BlockState getRelativeState(int x, int y, int z) {
        return level.getBlockState(position.add(x, y, z));
    }

    @Override
    public CloudBlock getSide(Direction direction) {
        return level.getBlock(direction.relative(position));
    }

    @Override
    public CloudBlock refresh() {
        // This returns a new block read from the level; this instance keeps its old snapshot.
        return level.getBlock(position);
    }

    @Override
    public <T> T requireComponent(BlockComponent<T> component) {
        // The component is looked up for the snapshot's primary type, which may differ from what
        // the level now holds.
        return level.getServer().getBlockRegistry().requireComponent(getState().getType(), component);
    }

    @Override
    public boolean set(BlockState state) {
        // This writes to the level only; this block's snapshot is unchanged until refresh is
        // called.
        return level.setBlockState(position, state);
    }

    @Override
    public boolean set(BlockState state, boolean direct, boolean update) {
        // The direct and update flags are passed unchanged to the level.
        return level.setBlockState(position, state, direct, update);
    }

    @Override
    public VoxelShape getOutlineShape() {
        // The shape comes from the snapshot state, not the level's current state.
        return requireComponent(BlockComponents.GET_OUTLINE_SHAPE).execute(getState(), BlockShapeContext.of(position));
    }

    @Override
    public VoxelShape getCollisionShape(CollisionContext context) {
        return requireComponent(BlockComponents.GET_COLLISION_SHAPE).execute(getState(), BlockShapeContext.of(position), context);
    }

    @Override
    public String toString() {
        // The result reads like CloudBlock(levelId position, state), using the snapshot's primary
        // state.
        return "CloudBlock(" + level.getId() + " " + position + ", " + getState() + ")";
    }
}
