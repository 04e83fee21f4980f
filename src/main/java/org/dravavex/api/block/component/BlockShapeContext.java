/*
 * Wraps the block position handed to shape handlers, if there is one. The private constructor
 * takes null only through EMPTY, because of rejects a null position, so isEmpty means the context
 * is EMPTY or equal to it.
 */
package org.dravavex.api.block.component;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.math.vector.Vector3i;

/**
 * Where a block whose shape is asked for stands, if known.
 */
public final class BlockShapeContext {

    /**
     * No position known.
     */
    public static final BlockShapeContext EMPTY = new BlockShapeContext(null);

    private final @Nullable Vector3i position;

    private BlockShapeContext(@Nullable Vector3i position) {
        this.position = position;
    }

    public static BlockShapeContext of(Vector3i position) {
        return new BlockShapeContext(Objects.requireNonNull(position, "position"));
    }

    public boolean isEmpty() {
        return position == null;
    }

    /**
     * @throws IllegalStateException when the context is empty
     */
    public Vector3i position() {
        // Handlers that need a position must be given a context built with of; EMPTY throws here.
        if (position == null) {
            throw new IllegalStateException("The shape context has no position");
        }
        return position;
    }

    @Override
    public boolean equals(Object other) {
        // Compares positions only, so two contexts built from equal positions are equal.
        return this == other || other instanceof BlockShapeContext context && Objects.equals(position, context.position);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(position);
    }

    @Override
    public String toString() {
        return position == null ? "BlockShapeContext(empty)" : "BlockShapeContext(" + position + ")";
    }
}
