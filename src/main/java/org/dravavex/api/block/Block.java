package org.dravavex.api.block;

import org.dravavex.api.level.Level;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3i;

/**
 * One block position of a level, with the states it held when this object was created. The
 * captured states do not follow later changes: compare {@link #getState()} with
 * {@code getLevel().getBlockState(getPosition())} to find out whether the block changed, and use
 * {@link #refresh()} to read it again.
 */
public interface Block extends BlockSnapshot {

    /**
     * The level the states were captured from; reading through it sees changes the captured states
     * miss.
     */
    Level getLevel();

    /**
     * Fixed for this object; refresh() keeps the position and reads the states again.
     */
    Vector3i getPosition();

    int getX();

    int getY();

    int getZ();

    /**
     * The captured state of the primary layer.
     */
    BlockState getState();

    /**
     * The captured state of the given layer.
     */
    @Override
    BlockState getState(BlockLayer layer);

    /**
     * The captured state of the secondary layer, air when the block stands in no liquid.
     */
    BlockState getSecondaryState();

    /**
     * The liquid at this position, taken from the captured states: a liquid block in the primary
     * layer, or the liquid the block stands in. Never null; {@link LiquidState#isEmpty()} tells
     * whether there is one.
     */
    LiquidState getLiquid();

    /**
     * The block at the given offset from this one, read from the level now.
     */
    Block getRelative(int x, int y, int z);

    /**
     * The primary state of the block at the given offset, read from the level now.
     */
    BlockState getRelativeState(int x, int y, int z);

    /**
     * The neighbouring block on the given side, read from the level now.
     */
    Block getSide(Direction direction);

    /**
     * A new block object for the same position with the states the level holds now.
     */
    Block refresh();

    /**
     * The value the captured primary state's type holds under the key; every type has a value for
     * every key, so this never returns null.
     */
    <T> T requireComponent(BlockComponent<T> component);

    /**
     * Writes the state to the primary layer, as {@code Level.setBlockState(Vector3i, BlockState)}
     * does.
     *
     * @return whether the level accepted the write
     */
    boolean set(BlockState state);

    /**
     * Writes the state to the primary layer; the flags mean the same as for
     * {@code Level.setBlockState(Vector3i, BlockState, boolean, boolean)}, and (false, false)
     * writes without neighbour updates.
     *
     * @return whether the level accepted the write
     */
    boolean set(BlockState state, boolean direct, boolean update);

    /**
     * The outline shape of the captured primary state at this position.
     */
    VoxelShape getOutlineShape();

    /**
     * The collision shape of the captured primary state at this position, as seen by the given
     * context.
     */
    VoxelShape getCollisionShape(CollisionContext context);
}
