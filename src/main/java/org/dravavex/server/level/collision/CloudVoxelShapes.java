package org.dravavex.server.level.collision;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import java.util.Arrays;

import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;

/**
 * Builds and combines block shapes. A shape keeps its boxes as six floats each (minX, minY, minZ,
 * maxX, maxY, maxZ) in the order they were given.
 */
public final class CloudVoxelShapes {

    /**
     * Float slack: a box within this distance of a face touches it, and pieces thinner than this
     * left by a difference are dropped, so rounding leaves no slivers.
     */
    private static final float EPSILON = 1.0E-6F;

    /**
     * The only Shape with no boxes; every path here that ends empty returns this instance.
     */
    private static final Shape EMPTY = new Shape(new float[0]);

    private static final Shape BLOCK = new Shape(new float[]{0, 0, 0, 1, 1, 1});

    private CloudVoxelShapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    /**
     * The unit cube 0..1.
     */
    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        return fromBoxes(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Six floats per box; corners of each box are ordered so min never exceeds max, boxes with zero
     * volume are dropped, and non-finite coordinates or a length not divisible by six throw.
     */
    public static VoxelShape fromBoxes(float... sixPerBox) {
        if (sixPerBox.length % 6 != 0) {
            throw new IllegalArgumentException("Box coordinates must come in sixes, got " + sixPerBox.length);
        }
        // Sized for every input box; trimmed to the kept ones at the end.
        float[] boxes = new float[sixPerBox.length];
        int size = 0;
        for (int offset = 0; offset < sixPerBox.length; offset += 6) {
            boolean empty = false;
            for (int axis = 0; axis < 3; axis++) {
                float first = sixPerBox[offset + axis];
                float second = sixPerBox[offset + axis + 3];
                if (!Float.isFinite(first) || !Float.isFinite(second)) {
                    throw new IllegalArgumentException("Box coordinates must be finite: " + first + ", " + second);
                }
                // Adding 0 turns -0.0 into 0.0 so that equal shapes compare equal.
                boxes[size + axis] = Math.min(first, second) + 0f;
                boxes[size + axis + 3] = Math.max(first, second) + 0f;
                // A box flat along any axis has no volume and is dropped, e.g. (0, 0, 0, 1, 0, 1).
                // Swapped corners are fine: (1, 0, 0, 0, 1, 1) becomes the unit cube.
                empty |= first == second;
            }
            if (!empty) {
                size += 6;
            }
        }
        return size == 0 ? EMPTY : new Shape(Arrays.copyOf(boxes, size));
    }

    /**
     * The part of second not covered by first, that is second minus first, built by splitting the
     * boxes of second around each box of first.
     */
    public static VoxelShape onlySecond(VoxelShape first, VoxelShape second) {
        float[] cutters = boxes(first);
        float[] pieces = boxes(second);
        // With nothing to cut, or nothing to cut from, second comes back unchanged as the same
        // object.
        if (cutters.length == 0 || pieces.length == 0) {
            return second;
        }
        // Stops early once every piece has been cut away.
        for (int cutter = 0; cutter < cutters.length && pieces.length > 0; cutter += 6) {
            pieces = subtract(pieces, cutters, cutter);
        }
        return pieces.length == 0 ? EMPTY : new Shape(pieces);
    }

    /**
     * Splits every piece around one cutter box: up to two slabs outside it along x, then two along
     * y within the cutter's x range, then two along z within its x and y ranges.
     */
    private static float[] subtract(float[] pieces, float[] cutters, int cutter) {
        // Each piece splits into at most six.
        float[] result = new float[pieces.length * 6];
        int size = 0;
        for (int piece = 0; piece < pieces.length; piece += 6) {
            // A piece that only shares a face with the cutter is kept whole, since intersects is
            // strict.
            if (!intersects(pieces, piece, cutters, cutter)) {
                System.arraycopy(pieces, piece, result, size, 6);
                size += 6;
                continue;
            }
            float[] inner = Arrays.copyOfRange(pieces, piece, piece + 6);
            for (int axis = 0; axis < 3; axis++) {
                float cutMin = cutters[cutter + axis];
                float cutMax = cutters[cutter + axis + 3];
                // The slab below the cutter on this axis, kept only if thicker than EPSILON.
                // Example: a piece 0..1 and a cutter 0.25..0.75 on every axis give slabs 0..0.25
                // and 0.75..1 on x, then two on y and two on z: six pieces, the centre dropped.
                if (cutMin - inner[axis] > EPSILON) {
                    System.arraycopy(inner, 0, result, size, 6);
                    result[size + axis + 3] = cutMin;
                    size += 6;
                }
                if (inner[axis + 3] - cutMax > EPSILON) {
                    System.arraycopy(inner, 0, result, size, 6);
                    result[size + axis] = cutMax;
                    size += 6;
                }
                // Shrinks the rest to the cutter's range so slabs on later axes don't overlap
                // these; what remains after z lies inside the cutter and is discarded.
                inner[axis] = Math.max(inner[axis], cutMin);
                inner[axis + 3] = Math.min(inner[axis + 3], cutMax);
            }
        }
        return Arrays.copyOf(result, size);
    }

    private static boolean intersects(float[] boxes, int box, float[] others, int other) {
        for (int axis = 0; axis < 3; axis++) {
            // Strict comparisons: boxes sharing only a face or an edge don't intersect.
            if (boxes[box + axis] >= others[other + axis + 3] || boxes[box + axis + 3] <= others[other + axis]) {
                return false;
            }
        }
        return true;
    }

    private static float[] boxes(VoxelShape shape) {
        // Own shapes hand out their array itself; the callers here only read it.
        if (shape instanceof Shape own) {
            return own.boxes;
        }
        FloatArrayList collected = new FloatArrayList();
        shape.forEachBox((minX, minY, minZ, maxX, maxY, maxZ) -> collected.addElements(collected.size(),
                new float[]{minX, minY, minZ, maxX, maxY, maxZ}));
        // Other shapes go through fromBoxes, so their boxes follow the same ordering and
        // zero-volume rules.
        return ((Shape) fromBoxes(collected.toFloatArray())).boxes;
    }

    /**
     * An immutable shape over a packed array of valid boxes, equal to another when the boxes and
     * their order are the same.
     */
    private static final class Shape implements VoxelShape {
        private final float[] boxes;

        private Shape(float[] boxes) {
            this.boxes = boxes;
        }

        @Override
        public boolean isEmpty() {
            return boxes.length == 0;
        }

        @Override
        public boolean covers(VoxelShape other) {
            // Covered when nothing of other, thicker than EPSILON, is left after cutting this
            // shape away.
            return onlySecond(this, other).isEmpty();
        }

        @Override
        public VoxelShape getFaceShape(Direction face) {
            // The axis normal to the face, and the two in-plane axes giving u and v.
            int normal;
            int u;
            int v;
            // Both faces of one axis use the same u and v, so a face and the opposite face of the
            // neighbouring cell compare directly.
            switch (face.getAxis()) {
                case Y -> {
                    normal = 1;
                    u = 0;
                    v = 2;
                }
                case Z -> {
                    normal = 2;
                    u = 0;
                    v = 1;
                }
                default -> {
                    normal = 0;
                    u = 2;
                    v = 1;
                }
            }
            // Positive faces lie on the plane at 1, the others on the plane at 0.
            boolean positive = face == Direction.UP || face == Direction.SOUTH || face == Direction.EAST;
            float[] flat = new float[boxes.length];
            int size = 0;
            for (int box = 0; box < boxes.length; box += 6) {
                // Example: a box 0..0.5 on y touches DOWN but not UP.
                float min = boxes[box + normal];
                float max = boxes[box + normal + 3];
                // The box must reach the face plane and have some volume on the cell's side of it.
                boolean touches = positive ? max >= 1 - EPSILON && min < 1 - EPSILON : min <= EPSILON && max > EPSILON;
                // The face is clipped to the unit square of the cell.
                float u0 = Math.max(boxes[box + u], 0f);
                float v0 = Math.max(boxes[box + v], 0f);
                float u1 = Math.min(boxes[box + u + 3], 1f);
                float v1 = Math.min(boxes[box + v + 3], 1f);
                if (touches && u0 < u1 && v0 < v1) {
                    flat[size] = u0;
                    flat[size + 1] = v0;
                    // The third axis gets depth 0..1 so face shapes have volume and work with
                    // covers and onlySecond, whose overlap tests are strict.
                    flat[size + 2] = 0f;
                    flat[size + 3] = u1;
                    flat[size + 4] = v1;
                    flat[size + 5] = 1f;
                    size += 6;
                }
            }
            return size == 0 ? EMPTY : new Shape(Arrays.copyOf(flat, size));
        }

        @Override
        public VoxelShape move(float x, float y, float z) {
            // An empty shape moves to itself.
            if (boxes.length == 0) {
                return this;
            }
            float[] moved = new float[boxes.length];
            for (int box = 0; box < boxes.length; box += 6) {
                moved[box] = boxes[box] + x;
                moved[box + 1] = boxes[box + 1] + y;
                moved[box + 2] = boxes[box + 2] + z;
                moved[box + 3] = boxes[box + 3] + x;
                moved[box + 4] = boxes[box + 4] + y;
                moved[box + 5] = boxes[box + 5] + z;
            }
            // Rebuilt through fromBoxes so rounding that collapses a box drops it.
            return fromBoxes(moved);
        }

        @Override
        public void forEachBox(BoxConsumer consumer) {
            for (int box = 0; box < boxes.length; box += 6) {
                consumer.accept(boxes[box], boxes[box + 1], boxes[box + 2], boxes[box + 3], boxes[box + 4], boxes[box + 5]);
            }
        }

        @Override
        public BoundingBox bounds() {
            if (boxes.length == 0) {
                // An empty shape reports a zero box at the origin as its bounds.
                return new BoundingBox(0, 0, 0, 0, 0, 0);
            }
            float[] bounds = Arrays.copyOf(boxes, 6);
            for (int box = 6; box < boxes.length; box += 6) {
                for (int axis = 0; axis < 3; axis++) {
                    bounds[axis] = Math.min(bounds[axis], boxes[box + axis]);
                    bounds[axis + 3] = Math.max(bounds[axis + 3], boxes[box + axis + 3]);
                }
            }
            return new BoundingBox(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
        }

        @Override
        public boolean overlaps(BoundingBox box) {
            float[] other = {box.getMinX(), box.getMinY(), box.getMinZ(), box.getMaxX(), box.getMaxY(), box.getMaxZ()};
            for (int index = 0; index < boxes.length; index += 6) {
                if (intersects(boxes, index, other, 0)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Shape shape && Arrays.equals(boxes, shape.boxes);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(boxes);
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder("VoxelShape[");
            for (int box = 0; box < boxes.length; box += 6) {
                text.append(box == 0 ? "" : ", ").append('(')
                        .append(boxes[box]).append(", ").append(boxes[box + 1]).append(", ").append(boxes[box + 2]).append(") to (")
                        .append(boxes[box + 3]).append(", ").append(boxes[box + 4]).append(", ").append(boxes[box + 5]).append(')');
            }
            return text.append(']').toString();
        }
    }
}
