package org.dravavex.server.block.util;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.level.CloudLevel;

/**
 * What happens to entities when a block's shape changes under them.
 */
@UtilityClass
public class BlockShapeTransitions {

    /**
     * Lifts the entities that the block's new collision shape would enclose, where its old shape
     * left them room, onto the top of the new shape, so a block growing into them doesn't trap
     * them.
     */
    public void pushEntitiesUp(CloudLevel level, Vector3i position, BlockState before, BlockState after) {
        VoxelShape added = after.getCollisionShape();
        VoxelShape previous = before.getCollisionShape();
        // If the new shape is empty, or the old shape already covered it, no solid space was added
        // and no entity needs moving.
        if (added.isEmpty() || previous.covers(added)) {
            return;
        }
        BoundingBox cell = new BoundingBox(position.getX(), position.getY(), position.getZ(),
                position.getX() + 1, position.getY() + 1, position.getZ() + 1);
        // A one-element array lets the lambda below update the height; a local variable could not
        // be assigned from it.
        float[] top = new float[1];
        for (Entity entity : level.getNearbyEntities(cell)) {
            if (!(entity instanceof CloudEntity cloud)) {
                continue;
            }
            // The entity's box is moved into the cell's own coordinates, where the shapes are laid
            // out.
            BoundingBox local = entity.getBoundingBox().move(-position.getX(), -position.getY(), -position.getZ());
            // Entities not touched by the new shape are skipped. So are those the old shape
            // already overlapped: an entity that was already inside solid space is not lifted.
            if (!added.overlaps(local) || previous.overlaps(local)) {
                continue;
            }
            // The entity's feet go to the top of the highest new box it is in.
            top[0] = Float.NEGATIVE_INFINITY;
            added.forEachBox((minX, minY, minZ, maxX, maxY, maxZ) -> {
                if (new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ).intersects(local)) {
                    top[0] = Math.max(top[0], maxY);
                }
            });
            Vector3f at = cloud.getPosition();
            // Only the height changes. Example: at y = 64, a new box topping at 0.5 puts the feet
            // at 64.5.
            cloud.setPosition(Vector3f.from(at.getX(), position.getY() + top[0], at.getZ()));
            // The lift resets the fall distance, so it does not add to fall damage later.
            cloud.resetFallDistance();
        }
    }
}
