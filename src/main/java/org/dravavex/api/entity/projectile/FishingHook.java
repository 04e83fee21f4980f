package org.dravavex.api.entity.projectile;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.Projectile;
import org.dravavex.api.item.ItemStack;

/**
 * Represents a fishing hook.
 *
 */
public interface FishingHook extends Projectile {

    /**
     * Returns the stage this hook is currently in, as a FishingHookState value. Unlike
     * getHookedEntity, this getter is not marked nullable, so callers can read the state without a
     * null check.
     */
    FishingHookState getFishingState();

    /**
     * Get the entity the fishing hook is attached to.
     *
     * @return The entity this fishing hook is connected to.
     */
    @Nullable
    Entity getHookedEntity();

    /**
     * Set the entity the hook is attached to.
     * <p>
     * Set null to detach it from it's hooked entity.
     *
     * @param entity The entity this fishing hook is connected to.
     */
    void setHookedEntity(@Nullable Entity entity);


    /**
     * Move the hooked entity towards this fishing hook.
     * <p>
     * This method expects that there is an hooked entity and it does nothing if this is not the case.
     * <p>
     * When the pulled in entity close enough to this fishing hook this method removes this hook.
     *
     * @return true, if the pulled in entity is close enough to this fishing hook and a "platform" is found.
     */
    boolean pullHookedEntity();

    /**
     * Returns whether a fish has a bite at this fishing hook.
     *
     * @return {@code true} If the fish is close enough to eat from the hook
     */
    boolean isBiting();

    /**
     * Returns whether the Fish is hooked in water.
     *
     * @return {@code true} If water is found above and under the hook
     */
    boolean isOpenWaterFishing();

    /**
     * Reels in the fishing hook and removes it from the world. Returns reeled in experience points.
     *
     * @param tool The tool used to reel in the hook
     * @return The amount of experience points to drop
     */
    int retrieve(ItemStack tool);
}
