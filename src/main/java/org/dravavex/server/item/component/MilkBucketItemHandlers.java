/*
 * Milk buckets start their use through the shared consumable handler. When the use finishes, a
 * player loses every active potion effect, with milk as the cause, and the shared
 * after-consumption step then produces the returned stack. Non-players keep the stack unchanged.
 */
package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.item.component.FinishUseHandler;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.server.player.CloudPlayer;

/**
 * Item use handlers for milk buckets (drinking clears all active potion effects).
 */
@UtilityClass
public final class MilkBucketItemHandlers {

    public final UseHandler USE = ConsumableItemHandlers.USE;

    public final FinishUseHandler FINISH_USE = (item, user) -> {
        if (user instanceof CloudPlayer player) {
            player.clearActivePotionEffects(PotionEffectCause.MILK);
            return ConsumableItemHandlers.afterConsumption(item, player);
        }
        return item;
    };
}
