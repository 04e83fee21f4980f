package org.dravavex.server.entity.projectile;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.projectile.FishingHook;
import org.dravavex.api.entity.projectile.FishingHookState;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.math.vector.Vector3f;

/**
 * A fishing hook. It flies under gravity and sticks where it hits a block; in water it bobs. Fish
 * do not bite yet, so reeling in catches nothing.
 */
public class EntityFishingHook extends EntityProjectile implements FishingHook {

    /**
     * Cleared on the tick after the hooked entity closes.
     */
    private @Nullable Entity hookedEntity;
    /**
     * Set once the free hook touches water, and never cleared here. While set, gravity is 0 and
     * fishing counts as open water.
     */
    private boolean bobbing;

    public EntityFishingHook(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected float getWidth() {
        return 0.15f;
    }

    @Override
    protected float getHeight() {
        return 0.15f;
    }

    @Override
    protected float getGravity() {
        return bobbing ? 0 : 0.03f;
    }

    @Override
    protected float getDrag() {
        return 0.92f;
    }

    @Override
    public void tick() {
        // The parent moves the hook first, so water is tested at the new place. The parent tick
        // may also close the hook.
        super.tick();
        if (!isClosed() && hookedEntity == null && !bobbing && isInWater()) {
            bobbing = true;
            // Motion is zeroed once, when bobbing starts, so the hook stops where it landed.
            setMotion(Vector3f.ZERO);
        }
        // Letting go of a closed entity makes the state fall back to BOBBING or FLYING.
        if (hookedEntity != null && hookedEntity.isClosed()) {
            hookedEntity = null;
        }
    }

    @Override
    public FishingHookState getFishingState() {
        if (hookedEntity != null) {
            return FishingHookState.HOOKED_IN_ENTITY;
        }
        return bobbing ? FishingHookState.BOBBING : FishingHookState.FLYING;
    }

    @Override
    public @Nullable Entity getHookedEntity() {
        return hookedEntity;
    }

    @Override
    public void setHookedEntity(@Nullable Entity entity) {
        this.hookedEntity = entity;
    }

    /**
     * Pulls the hooked entity a tenth of the way towards the owner.
     */
    @Override
    public boolean pullHookedEntity() {
        Entity owner = getOwner();
        if (hookedEntity == null || owner == null) {
            return false;
        }
        // Owner position minus hooked position, times 0.1. A target 20 blocks away gains 2 towards
        // the owner, added to its current motion.
        Vector3f towards = owner.getPosition().add(hookedEntity.getPosition().mul(-1)).mul(0.1f);
        hookedEntity.setMotion(hookedEntity.getMotion().add(towards));
        return true;
    }

    @Override
    public boolean isBiting() {
        return false;
    }

    @Override
    public boolean isOpenWaterFishing() {
        return bobbing;
    }

    /**
     * Reels the hook in, which removes it; nothing was caught, so it gives no experience.
     */
    @Override
    public int retrieve(ItemStack tool) {
        if (hookedEntity != null) {
            // The pull happens before the hook closes. Its false result when there is no owner is
            // ignored.
            pullHookedEntity();
        }
        close();
        return 0;
    }
}
