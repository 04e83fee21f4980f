package org.dravavex.server.entity.vehicle;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.vehicle.Boat;
import org.dravavex.api.level.Location;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.server.entity.CloudEntity;

/**
 * A boat. Nobody rides it yet; it falls and slides like other entities, and a bubble column under
 * it pulls it down or throws it up.
 */
public class EntityBoat extends CloudEntity implements Boat {

    /**
     * The vertical speed a bubble column gives a boat on its surface, down or up.
     */
    static final float BUBBLE_COLUMN_SPEED = 0.7f;

    public EntityBoat(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected float getWidth() {
        return 1.4f;
    }

    @Override
    protected float getHeight() {
        return 0.455f;
    }

    @Override
    protected float getGravity() {
        return 0.04f;
    }

    @Override
    protected float getHorizontalDrag() {
        return 0.9f;
    }

    /**
     * The boat is over the open top of a bubble column: a drag-down column pulls it down, a
     * push-up column pushes it up.
     */
    public void onAboveBubbleColumn(boolean dragDown) {
        Vector3f motion = getMotion();
        // Vertical motion is replaced, not added to, so the boat moves at exactly 0.7 down or up
        // whatever its speed was. X and Z are kept.
        setMotion(Vector3f.from(motion.getX(), dragDown ? -BUBBLE_COLUMN_SPEED : BUBBLE_COLUMN_SPEED, motion.getZ()));
    }
}
