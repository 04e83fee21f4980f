package org.dravavex.api.util;

import java.util.Objects;

import org.dravavex.api.block.Block;
import org.dravavex.math.vector.Vector3f;

/**
 * Where a ray trace hit a block.
 *
 * @param block    the block hit
 * @param face     the face of the block the ray entered through
 * @param position the point where the ray hit, in level coordinates
 */
public record BlockHitResult(Block block, Direction face, Vector3f position) {

    /**
     * Rejects nulls up front, so a BlockHitResult always has a block, a face and a position.
     */
    public BlockHitResult {
        Objects.requireNonNull(block, "block");
        Objects.requireNonNull(face, "face");
        Objects.requireNonNull(position, "position");
    }
}
