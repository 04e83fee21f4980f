package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.api.item.data.FoodProperties;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * Eating: a player starts to eat when hungry, in creative mode, or when the food can always be
 * eaten; when the eating is done the food feeds the player.
 */
@UtilityClass
public final class FoodItemHandlers {

    public static final UseHandler USE = (item, user) -> {
        if (user instanceof CloudPlayer player
                && (player.isCreative() || food(item).canAlwaysEat() || player.getFoodLevel() < CloudPlayer.MAX_FOOD_LEVEL)) {
            player.startUsingItem();
        }
        return item;
    };

    public static void consume(ItemStack item, CloudPlayer player) {
        // Only the nutrition is applied here.
        player.eat(food(item).nutrition());
    }

    private static FoodProperties food(ItemStack item) {
        return CloudItemRegistry.get().requireComponent(item.getType(), ItemBehaviors.FOOD);
    }
}
