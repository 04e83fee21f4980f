package org.dravavex.server.entity.projectile;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.Projectile;
import org.dravavex.api.level.Location;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.CloudBlock;
import org.dravavex.server.entity.CloudEntity;

/**
 * A thrown or shot entity. It flies under gravity; when it hits a block it calls the block's
 * ON_PROJECTILE_HIT with its flight motion, then {@link #onHit(CloudBlock)} decides what happens to
 * it. By default it sticks in the block, and falls again once the block is gone.
 */
public abstract class EntityProjectile extends CloudEntity implements Projectile {

    /**
     * Null while the projectile flies. While set, physics is off.
     */
    private @Nullable Vector3i stuckIn;

    protected EntityProjectile(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected float getDrag() {
        return 0.99f;
    }

    @Override
    protected float getGravity() {
        return 0.05f;
    }

    @Override
    protected boolean hasPhysics() {
        return stuckIn == null;
    }

    /**
     * The block the projectile is stuck in, or null while it flies.
     */
    public @Nullable Vector3i getStuckIn() {
        return stuckIn;
    }

    @Override
    public void tick() {
        // The projectile frees itself once the block has no collision shape for it. This runs
        // before the parent tick, so physics resumes on the same tick.
        if (stuckIn != null && getLevel().getBlock(stuckIn).getCollisionShape(CollisionContext.of(this)).isEmpty()) {
            stuckIn = null;
        }
        super.tick();
    }

    /**
     * Final, so the block's component always runs and subclasses change only the outcome, through
     * onHit.
     */
    @Override
    protected final void onBlockHit(CloudBlock block) {
        // The block's component runs first and may close the projectile, so onHit only follows if
        // the projectile is still open.
        block.requireComponent(BlockComponents.ON_PROJECTILE_HIT).execute(block, this);
        resetFallDistance();
        if (!isClosed()) {
            onHit(block);
        }
    }

    /**
     * What the projectile does after hitting the block: it sticks in it.
     */
    protected void onHit(CloudBlock block) {
        stuckIn = block.getPosition();
        // Motion is zeroed so the old flight speed does not return when the projectile falls free
        // again.
        setMotion(Vector3f.ZERO);
    }
}
