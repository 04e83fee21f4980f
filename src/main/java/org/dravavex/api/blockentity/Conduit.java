package org.dravavex.api.blockentity;

import java.util.Collection;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Living;
import org.dravavex.api.util.BoundingBox;

/**
 * The block entity of a conduit. An active conduit gives conduit power to players in range; a
 * hunting one, with a complete frame, also attacks a hostile mob nearby.
 */
public interface Conduit extends BlockEntity {

    /**
     * Whether players within getRange blocks get conduit power.
     */
    boolean isActive();

    /**
     * Whether the conduit may attack; setTarget refuses a target when this is false.
     */
    boolean isHunting();

    /**
     * The loaded blocks of the frame around the conduit.
     */
    Collection<Block> getFrameBlocks();

    /**
     * The number of frame blocks found around the conduit.
     */
    int getFrameBlockCount();

    /**
     * How far, in blocks, the effect reaches.
     */
    int getRange();

    /**
     * The area in which the conduit looks for a target.
     */
    BoundingBox getHuntingArea();

    /**
     * The entity being attacked, or null.
     */
    @Nullable
    Living getTarget();

    /**
     * Whether a target is being attacked; see getTarget for the entity itself.
     */
    boolean hasTarget();

    /**
     * Sets the entity to attack; null clears it.
     *
     * @return whether the target changed; false when the conduit is not hunting or the entity is
     *         out of range
     */
    boolean setTarget(@Nullable Living target);
}
