/*
 * Chorus fruit eating handlers, both gated on the player's chorus fruit cooldown. USE defers to
 * the food use handler; FINISH_USE consumes the food, starts a 20-tick cooldown, teleports the
 * player and returns the stack from the after-consumption step.
 */
package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.component.FinishUseHandler;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.server.player.CloudPlayer;

@UtilityClass
public final class ChorusFruitItemHandlers {
    public static final UseHandler USE = (item, entity) -> {
        if (entity instanceof CloudPlayer player && !player.hasItemCooldown(ItemTypes.CHORUS_FRUIT)) {
            return FoodItemHandlers.USE.execute(item, player);
        }
        return item;
    };

    public static final FinishUseHandler FINISH_USE = (item, entity) -> {
        if (entity instanceof CloudPlayer player && !player.hasItemCooldown(ItemTypes.CHORUS_FRUIT)) {
            FoodItemHandlers.consume(item, player);
            // Setting the cooldown here makes both handlers refuse the fruit for the next 20
            // ticks.
            player.setItemCooldown(ItemTypes.CHORUS_FRUIT, 20);
            ChorusFruitTeleport.teleport(player);
            return ConsumableItemHandlers.afterConsumption(item, player);
        }
        return item;
    };
}
