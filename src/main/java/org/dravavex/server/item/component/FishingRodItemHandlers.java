/*
 * Handles a fishing rod use: the player does the cast or reel and reports a durability cost, which
 * the item type's ON_DAMAGE handler applies unless the player is in creative mode.
 */
package org.dravavex.server.item.component;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.DamageItemHandler;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * Item use handlers for fishing rods.
 */
public final class FishingRodItemHandlers {

    public static final UseHandler USE = FishingRodItemHandlers::use;

    private FishingRodItemHandlers() {
    }

    private static ItemStack use(ItemStack item, Entity user) {
        if (user instanceof CloudPlayer player) {
            int durability = player.useFishingRod(item);
            // A zero cost or creative mode returns the stack unchanged, and users that are not
            // players never damage the rod.
            if (durability != 0 && !player.isCreative()) {
                DamageItemHandler handler = CloudItemRegistry.get().requireComponent(
                        item.getType(), ItemBehaviors.ON_DAMAGE);
                return handler.execute(item, durability, player);
            }
        }
        return item;
    }
}
