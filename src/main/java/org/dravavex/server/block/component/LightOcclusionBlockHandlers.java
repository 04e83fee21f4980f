/*
 * Maps block states to the VoxelShape used for light occlusion. OUTLINE reuses the outline shape,
 * and the lectern and end portal frame use fixed boxes. Stairs and shelves are computed from their
 * traits: boxes are collected as six floats each (min x, y, z then max x, y, z) and packed into
 * one array for CloudVoxelShapes.fromBoxes.
 */
package org.dravavex.server.block.component;

import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.LightOcclusionShapeHandler;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.api.util.data.StairShape;
import org.dravavex.server.level.collision.CloudVoxelShapes;

@UtilityClass
public final class LightOcclusionBlockHandlers {
    public static final LightOcclusionShapeHandler OUTLINE = BlockState::getOutlineShape;

    public static final LightOcclusionShapeHandler STAIRS = LightOcclusionBlockHandlers::stairs;

    public static final LightOcclusionShapeHandler SHELF = LightOcclusionBlockHandlers::shelf;

    /**
     * The state is ignored: a base 1/8 high plus a post over the middle half from 0.125 to 0.875
     * high.
     */
    public static final LightOcclusionShapeHandler LECTERN = state -> CloudVoxelShapes.fromBoxes(
            0, 0, 0, 1, 0.125f, 1,
            0.25f, 0.125f, 0.25f, 0.75f, 0.875f, 0.75f
    );

    /**
     * With an eye, a box over the middle half is added from 0.8125 up to full height; without one,
     * only the 13/16-high base remains.
     */
    public static final LightOcclusionShapeHandler END_PORTAL_FRAME = state -> state.ensureTrait(BlockTraits.HAS_END_PORTAL_EYE)
            ? CloudVoxelShapes.fromBoxes(
            0, 0, 0, 1f, 0.8125f, 1f,
            0.25f, 0.8125f, 0.25f, 0.75f, 1f, 0.75f
    ) : CloudVoxelShapes.box(0, 0, 0, 1f, 0.8125f, 1f);

    /**
     * A full half-slab base goes in the lower half, or in the upper half when upside down, and the
     * step fills the other half quarter by quarter. NONE fills the two quarters on the facing
     * side; INNER fills those plus the side quarters, three in total, since the halves share a
     * quarter; OUTER fills only the shared quarter. For example, NONE facing NORTH fills quarters
     * (0,0) and (1,0), that is x 0 to 1 and z 0 to 0.5.
     */
    private static VoxelShape stairs(BlockState state) {
        Direction facing = state.ensureTrait(BlockTraits.DIRECTION);
        StairShape shape = state.ensureTrait(BlockTraits.STAIR_SHAPE);
        boolean upsideDown = state.ensureTrait(BlockTraits.IS_UPSIDE_DOWN);

        float baseMinY = upsideDown ? 0.5f : 0.0f;
        float baseMaxY = upsideDown ? 1.0f : 0.5f;
        float stepMinY = upsideDown ? 0.0f : 0.5f;
        float stepMaxY = upsideDown ? 0.5f : 1.0f;

        List<Float> boxes = new ArrayList<>();
        addBox(boxes, 0, baseMinY, 0, 1, baseMaxY, 1);

        Direction side = switch (shape) {
            case INNER_LEFT, OUTER_LEFT -> facing.rotateCounterClockwise();
            default -> facing.rotateClockwise();
        };
        // Fill the step quarter by quarter depending on the stair shape
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                boolean forward = inHalf(facing, x, z);
                boolean lateral = inHalf(side, x, z);
                boolean occupied = switch (shape) {
                    case NONE -> forward;
                    case INNER_LEFT, INNER_RIGHT -> forward || lateral;
                    case OUTER_LEFT, OUTER_RIGHT -> forward && lateral;
                };
                if (occupied) {
                    addBox(boxes, x * 0.5f, stepMinY, z * 0.5f, (x + 1) * 0.5f, stepMaxY, (z + 1) * 0.5f);
                }
            }
        }
        return packedShape(boxes);
    }

    /**
     * Tells whether quarter index x or z (0 or 1) lies in the half of the block toward the
     * direction; vertical directions throw.
     */
    private static boolean inHalf(Direction direction, int x, int z) {
        return switch (direction) {
            case NORTH -> z == 0;
            case SOUTH -> z == 1;
            case WEST -> x == 0;
            case EAST -> x == 1;
            default -> throw new IllegalArgumentException("Stairs must face horizontally");
        };
    }

    /**
     * The three north-facing boxes are turned about the vertical axis: SOUTH mirrors both x and z,
     * while WEST and EAST swap x and z with one axis mirrored. For example, a north box spanning z
     * 11/16 to 13/16 spans z 3/16 to 5/16 when facing SOUTH.
     */
    private static VoxelShape shelf(BlockState state) {
        Direction facing = state.ensureTrait(BlockTraits.CARDINAL_DIRECTION).toDirection();
        // Shape of a north-facing shelf, rotated below to the actual facing
        VoxelShape north = CloudVoxelShapes.fromBoxes(
                0, 0.75f, 11f / 16f, 1, 1, 13f / 16f,
                0, 0, 13f / 16f, 1, 1, 1,
                0, 0, 11f / 16f, 1, 0.25f, 13f / 16f
        );
        List<Float> boxes = new ArrayList<>();
        north.forEachBox((minX, minY, minZ, maxX, maxY, maxZ) -> {
            switch (facing) {
                case NORTH -> addBox(boxes, minX, minY, minZ, maxX, maxY, maxZ);
                case SOUTH -> addBox(boxes, 1 - maxX, minY, 1 - maxZ, 1 - minX, maxY, 1 - minZ);
                case WEST -> addBox(boxes, minZ, minY, 1 - maxX, maxZ, maxY, 1 - minX);
                case EAST -> addBox(boxes, 1 - maxZ, minY, minX, 1 - minZ, maxY, maxX);
                default -> throw new IllegalArgumentException("Shelves must face horizontally");
            }
        });
        return packedShape(boxes);
    }

    /**
     * Appends one box in the min-then-max order that packedShape passes on.
     */
    private static void addBox(List<Float> boxes, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        boxes.add(minX);
        boxes.add(minY);
        boxes.add(minZ);
        boxes.add(maxX);
        boxes.add(maxY);
        boxes.add(maxZ);
    }

    /**
     * Unboxes into a float array whose length is always a multiple of six, because only addBox
     * appends to these lists.
     */
    private static VoxelShape packedShape(List<Float> boxes) {
        float[] packed = new float[boxes.size()];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = boxes.get(i);
        }
        return CloudVoxelShapes.fromBoxes(packed);
    }
}
