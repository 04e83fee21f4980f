/*
 * Throws a wind charge for a player whose wind charge cooldown has run out. It then starts a
 * 10-tick cooldown, plays the throw sound and, outside creative mode, uses up one charge.
 */
package org.dravavex.server.item.component;

import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.server.player.CloudPlayer;

/**
 * Item use handlers for wind charges: throws a wind charge projectile, followed by a short cooldown.
 */
public class WindChargeItemHandlers {

    private static final int COOLDOWN_TICKS = 10;

    private WindChargeItemHandlers() {
    }

    public static final UseHandler USE = (item, user) -> {
        // Non-players and players still on cooldown get the stack back unchanged.
        if (user instanceof CloudPlayer player && !player.hasItemCooldown(ItemTypes.WIND_CHARGE)) {
            var projectile = player.launchProjectile(EntityTypes.WIND_CHARGE_PROJECTILE,
                    ThrowableItemHandlers.launchMotion(player, 1.5f, 0));
            // A launch that yields no projectile costs nothing: no cooldown, no sound and no item.
            if (projectile == null) {
                return item;
            }
            player.setItemCooldown(ItemTypes.WIND_CHARGE, COOLDOWN_TICKS);

            ThrowableItemHandlers.playThrowSound(player, SoundEvent.THROW);
            return player.isCreative() ? item : item.decreaseCount();
        }
        return item;
    };
}
