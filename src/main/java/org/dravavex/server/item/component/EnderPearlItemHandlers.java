/*
 * Throws an ender pearl for a player whose pearl cooldown is inactive, then starts the cooldown,
 * plays the throw sound and uses one pearl outside creative mode.
 */
package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.projectile.EnderPearl;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.server.player.CloudPlayer;

@UtilityClass
public final class EnderPearlItemHandlers {
    /**
     * Ticks before another pearl can be thrown.
     */
    private static final int COOLDOWN_TICKS = 20;

    public static final UseHandler USE = (item, entity) -> {
        if (entity instanceof CloudPlayer player && !player.hasItemCooldown(ItemTypes.ENDER_PEARL)) {
            EnderPearl pearl = player.launchProjectile(
                    EntityTypes.ENDER_PEARL,
                    ThrowableItemHandlers.launchMotion(player, 1.5f, 0f)
            );
            // A failed launch returns the stack with no cooldown, sound or item use.
            if (pearl == null) {
                return item;
            }

            player.setItemCooldown(ItemTypes.ENDER_PEARL, COOLDOWN_TICKS);
            ThrowableItemHandlers.playThrowSound(player, SoundEvent.THROW);
            // Creative players keep the stack; otherwise one pearl is removed.
            return player.isCreative() ? item : item.decreaseCount();
        }
        return item;
    };
}
