/*
 * Ominous bottles start their use through the shared consumable handler. When the drink finishes,
 * a player receives Bad Omen and the shared after-consumption step then returns the resulting
 * stack, while other users keep the stack unchanged.
 */
package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.component.FinishUseHandler;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.server.player.CloudPlayer;

/**
 * Item use handlers for ominous bottles: drinking applies Bad Omen on top of the standard
 * consumption.
 */
@UtilityClass
public final class OminousBottleItemHandlers {

    public final UseHandler DRINK = ConsumableItemHandlers.USE;

    public final FinishUseHandler FINISH_DRINK = (item, user) -> {
        if (user instanceof CloudPlayer player) {
            // A bottle without the amplifier component gives an amplifier of 0.
            int amplifier = item.getOrDefault(ItemDataComponents.OMINOUS_BOTTLE_AMPLIFIER, 0);
            // The effect is added with the player as its own source and FOOD as the recorded
            // cause, before the consumption step runs.
            player.addPotionEffect(new PotionEffect(EffectTypes.BAD_OMEN, 120000, amplifier, false, false),
                    player, PotionEffectCause.FOOD);
            return ConsumableItemHandlers.afterConsumption(item, player);
        }
        return item;
    };
}
