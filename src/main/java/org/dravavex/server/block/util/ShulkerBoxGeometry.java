/*
 * Builds the collision shape of a shulker box whose lid opens toward a given face. The shape is a
 * unit cube stretched out of that face by up to half a block as progress goes from 0 to 1. box
 * moves that local shape to world coordinates.
 */
package org.dravavex.server.block.util;

import lombok.experimental.UtilityClass;

import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.collision.CloudVoxelShapes;

@UtilityClass
public class ShulkerBoxGeometry {

    public VoxelShape shape(Direction face, float progress) {
        float extended = extension(progress);
        return switch (face) {
            // On negative faces the minimum bound goes below zero, so the opposite side of the
            // cube stays on the block.
            case DOWN  -> CloudVoxelShapes.box(0f, -extended, 0f, 1f, 1f, 1f);
            case UP    -> CloudVoxelShapes.box(0f, 0f, 0f, 1f, 1f + extended, 1f);
            case NORTH -> CloudVoxelShapes.box(0f, 0f, -extended, 1f, 1f, 1f);
            case SOUTH -> CloudVoxelShapes.box(0f, 0f, 0f, 1f, 1f, 1f + extended);
            case WEST  -> CloudVoxelShapes.box(-extended, 0f, 0f, 1f, 1f, 1f);
            case EAST  -> CloudVoxelShapes.box(0f, 0f, 0f, 1f + extended, 1f, 1f);
        };
    }

    public BoundingBox box(Vector3i base, Direction face, float progress) {
        return shape(face, progress).bounds().move(base);
    }

    private float extension(float progress) {
        // Out-of-range progress is clamped. For example, 0.6 gives 0.3 blocks, and 2 stops at 0.5.
        return Math.clamp(progress, 0f, 1f) * 0.5f;
    }
}
