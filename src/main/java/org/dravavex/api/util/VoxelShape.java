package org.dravavex.api.util;

/**
 * A block-local shape made of axis-aligned boxes, with coordinates usually within 0..1 of the
 * block. Shapes are immutable.
 */
public interface VoxelShape {

    /**
     * An empty shape has no boxes, and every shape covers it.
     */
    boolean isEmpty();

    /**
     * True when every point of other lies inside this shape; an empty other is always covered.
     */
    boolean covers(VoxelShape other);

    /**
     * The part of this shape lying on the given face of the unit cell, flattened into a frame
     * shared by all faces: each box becomes (u0, v0, 0, u1, v1, 1), clipped to 0..1, with u, v
     * being x, z for UP and DOWN, x, y for NORTH and SOUTH, and z, y for WEST and EAST. So the UP
     * face of one block and the DOWN face of the block above compare directly.
     */
    VoxelShape getFaceShape(Direction face);

    /**
     * Returns the shape shifted by the offset; this shape is immutable and stays as it was.
     */
    VoxelShape move(float x, float y, float z);

    /**
     * Visits every box in a stable order, the order in which the shape was built.
     */
    void forEachBox(BoxConsumer consumer);

    /**
     * The smallest box containing the shape; an empty box at 0 for an empty shape.
     */
    BoundingBox bounds();

    /**
     * True when some box of the shape shares a positive volume with the given box.
     */
    boolean overlaps(BoundingBox box);

    @FunctionalInterface
    interface BoxConsumer {
        /**
         * Receives one box, its minimum corner first and then its maximum corner.
         */
        void accept(float minX, float minY, float minZ, float maxX, float maxY, float maxZ);
    }
}
