/*
 * Judges how block shapes affect light. occludes cuts the facing faces of both layers of two
 * adjacent blocks out of a full block and reports a sealed face when nothing remains. affectsLight
 * tells whether replacing one state with another can change lighting. Per-state face shapes come
 * from the type's light occlusion handler and are cached by state, reused only while the registry
 * returns the same handler.
 */
package org.dravavex.server.level.light;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.component.LightOcclusionShapeHandler;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.server.level.collision.CloudVoxelShapes;

@UtilityClass
public class LightOcclusion {
    private final ConcurrentMap<BlockState, Faces> CACHE = new ConcurrentHashMap<>();

    /**
     * direction points from `from` toward `to`, so `from` contributes its face on that side and
     * `to` its face on the opposite side.
     */
    public boolean occludes(BlockRegistry registry, LightAccess.Sample from, LightAccess.Sample to, Direction direction) {
        VoxelShape remaining = CloudVoxelShapes.block();
        remaining = subtractFace(registry, from.primary(), direction, remaining);
        remaining = subtractFace(registry, from.secondary(), direction, remaining);
        remaining = subtractFace(registry, to.primary(), direction.getOpposite(), remaining);
        remaining = subtractFace(registry, to.secondary(), direction.getOpposite(), remaining);
        return remaining.isEmpty();
    }

    public boolean affectsLight(BlockRegistry registry, BlockState before, BlockState after) {
        if (before == after) {
            return false;
        }

        // Dampening or emission changes always matter; otherwise the states differ only if some
        // face shape does.
        if (before.getLightDampening() != after.getLightDampening() || before.getLightEmission() != after.getLightEmission()) {
            return true;
        }

        Faces oldFaces = faces(registry, before);
        Faces newFaces = faces(registry, after);
        for (Direction direction : Direction.values()) {
            VoxelShape oldFace = oldFaces.shapes()[direction.ordinal()];
            VoxelShape newFace = newFaces.shapes()[direction.ordinal()];
            // Covering in both directions means the faces are equal; the identity test skips that
            // check for shared shape instances.
            if (oldFace != newFace && (!oldFace.covers(newFace) || !newFace.covers(oldFace))) {
                return true;
            }
        }

        return false;
    }

    private VoxelShape subtractFace(BlockRegistry registry, BlockState state, Direction direction, VoxelShape remaining) {
        // Once the face is fully covered, later faces cannot change the result, so their lookup is
        // skipped.
        if (remaining.isEmpty()) {
            return remaining;
        }

        VoxelShape face = faces(registry, state).shapes()[direction.ordinal()];
        return face.isEmpty() ? remaining : CloudVoxelShapes.onlySecond(face, remaining);
    }

    private Faces faces(BlockRegistry registry, BlockState state) {
        // The handler is looked up on every call, so a cached entry built with another handler is
        // rebuilt instead of reused.
        LightOcclusionShapeHandler handler = registry.requireComponent(state.getType(), BlockComponents.GET_LIGHT_OCCLUSION_SHAPE);
        Faces cached = CACHE.get(state);
        if (cached != null && cached.handler() == handler) {
            return cached;
        }

        Faces created = createFaces(state, handler);
        CACHE.put(state, created);
        return created;
    }

    private Faces createFaces(BlockState state, LightOcclusionShapeHandler handler) {
        VoxelShape shape = handler.execute(state);
        // A full cube stops light only through its dampening: otherwise glowstone (dampening 0)
        // would not light its neighbours and leaves would cut sky light off. Faces only stop
        // light for partial shapes, such as a stair's.
        if (shape.covers(CloudVoxelShapes.block())) {
            shape = CloudVoxelShapes.empty();
        }
        VoxelShape[] faces = new VoxelShape[Direction.values().length];
        for (Direction direction : Direction.values()) {
            faces[direction.ordinal()] = shape.getFaceShape(direction);
        }

        return new Faces(handler, faces);
    }

    /**
     * shapes is indexed by Direction ordinal.
     */
    private record Faces(LightOcclusionShapeHandler handler, VoxelShape[] shapes) {
    }
}
