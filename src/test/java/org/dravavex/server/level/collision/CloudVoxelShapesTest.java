/*
 * Exercises the collision shape operations: subtracting one shape from another, full coverage, the
 * shape of a face in a given direction, bounds, overlap, shifting, and building shapes from flat
 * coordinate lists. Two fixed slabs, the lower and upper halves of a unit block, serve as shared
 * inputs.
 */
package org.dravavex.server.level.collision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.junit.jupiter.api.Test;

class CloudVoxelShapesTest {

    private static final VoxelShape BOTTOM_SLAB = CloudVoxelShapes.box(0, 0, 0, 1, 0.5f, 1);
    private static final VoxelShape TOP_SLAB = CloudVoxelShapes.box(0, 0.5f, 0, 1, 1, 1);

    @Test
    void subtractingASlabFromABlockLeavesTheOtherHalf() {
        // onlySecond keeps what lies in the second shape but not the first, so a block minus its
        // bottom half is the top half, and a slab minus the whole block is nothing.
        VoxelShape rest = CloudVoxelShapes.onlySecond(BOTTOM_SLAB, CloudVoxelShapes.block());

        assertEquals(TOP_SLAB, rest);
        assertTrue(CloudVoxelShapes.onlySecond(CloudVoxelShapes.block(), BOTTOM_SLAB).isEmpty());
    }

    @Test
    void coversNeedsEveryPointOfTheOtherShape() {
        // Coordinates come six per box (min x, y, z, then max x, y, z), so twelve numbers give two
        // stacked halves that together fill the block.
        VoxelShape halves = CloudVoxelShapes.fromBoxes(0, 0, 0, 1, 0.5f, 1, 0, 0.5f, 0, 1, 1, 1);

        // Coverage compares filled space rather than box lists, so the two halves and the single
        // block cover each other.
        assertTrue(halves.covers(CloudVoxelShapes.block()));
        assertTrue(CloudVoxelShapes.block().covers(halves));
        assertFalse(BOTTOM_SLAB.covers(CloudVoxelShapes.block()));
        // Every shape covers the empty shape.
        assertTrue(BOTTOM_SLAB.covers(CloudVoxelShapes.empty()));
    }

    @Test
    void bottomSlabFacesSitOnlyOnTheBottom() {
        assertTrue(BOTTOM_SLAB.getFaceShape(Direction.UP).isEmpty());
        // A bottom slab's lower face is the full square, while its north face reaches only half
        // the height.
        assertTrue(BOTTOM_SLAB.getFaceShape(Direction.DOWN).covers(CloudVoxelShapes.block()));
        assertFalse(BOTTOM_SLAB.getFaceShape(Direction.NORTH).covers(CloudVoxelShapes.block()));
    }

    @Test
    void blockTopFaceCoversTheSlabBottomFaceAbove() {
        VoxelShape top = CloudVoxelShapes.block().getFaceShape(Direction.UP);
        // This box spans only half of x and z, so its downward face is a quarter square.
        VoxelShape quarter = CloudVoxelShapes.box(0, 0, 0, 0.5f, 0.5f, 0.5f).getFaceShape(Direction.DOWN);

        assertTrue(top.covers(BOTTOM_SLAB.getFaceShape(Direction.DOWN)));
        assertTrue(top.covers(quarter));
        assertFalse(quarter.covers(top));
    }

    @Test
    void boundsAndOverlaps() {
        VoxelShape lectern = CloudVoxelShapes.fromBoxes(
                0.25f, 0.125f, 0.25f, 0.75f, 0.875f, 0.75f,
                0, 0, 0, 1, 0.125f, 1
        );

        assertEquals(new BoundingBox(0, 0, 0, 1, 0.875f, 1), lectern.bounds());
        // An empty shape reports a zero-size box at the origin.
        assertEquals(new BoundingBox(0, 0, 0, 0, 0, 0), CloudVoxelShapes.empty().bounds());
        // The probe lies within the post's x and z range of 0.25 to 0.75 and crosses it
        // vertically.
        assertTrue(lectern.overlaps(new BoundingBox(0.375f, 0, 0.375f, 0.625f, 1, 0.625f)));
        // Touching the top of the base without entering the post is no overlap.
        assertFalse(lectern.overlaps(new BoundingBox(0, 0.125f, 0, 0.25f, 1, 1)));
    }

    @Test
    void moveShiftsEveryBox() {
        // Each coordinate moves by the offset: y from 0 to 0.5 becomes 1 to 1.5, and z from 0 to 1
        // becomes -1 to 0.
        assertEquals(CloudVoxelShapes.box(0.5f, 1, -1, 1.5f, 1.5f, 0), BOTTOM_SLAB.move(0.5f, 1, -1));
    }

    @Test
    void fromBoxesRejectsPartialBoxesAndDropsFlatOnes() {
        // Five numbers do not make a whole box of six.
        assertThrows(IllegalArgumentException.class, () -> CloudVoxelShapes.fromBoxes(0, 0, 0, 1, 1));
        // A box with zero height encloses no volume and is dropped, leaving the shape empty.
        assertTrue(CloudVoxelShapes.fromBoxes(0, 0, 0, 1, 0, 1).isEmpty());
        assertTrue(CloudVoxelShapes.fromBoxes().isEmpty());
    }
}
