package org.dravavex.api.level;

import java.util.Objects;

import org.dravavex.api.util.CollisionContext;
import org.dravavex.math.vector.Vector3f;

/**
 * A ray trace through the blocks of a level, from one point to another.
 *
 * @param collisionContext who is looking, for blocks whose collision shape depends on it
 */
public record RayTraceContext(Vector3f from, Vector3f to, BlockShapeMode shapeMode, FluidCollisionMode fluidMode,
                              CollisionContext collisionContext) {

    /**
     * Every part is required, including the collision context, because some blocks' collision
     * shapes depend on who is looking.
     */
    public RayTraceContext {
        Objects.requireNonNull(from, "from");
        Objects.requireNonNull(to, "to");
        Objects.requireNonNull(shapeMode, "shapeMode");
        Objects.requireNonNull(fluidMode, "fluidMode");
        Objects.requireNonNull(collisionContext, "collisionContext");
    }
}
