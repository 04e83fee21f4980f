package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.UseOnHandler;
import org.dravavex.api.player.Ability;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;

/**
 * The default use of an item on a block: a player who may build places the item's block against
 * the clicked face, or into the clicked block when that takes it in.
 */
@UtilityClass
public final class BlockItemHandlers {

    public static final UseOnHandler USE_ON = (item, user, position, face, click) -> {
        // Non-players, and players without the BUILD ability, keep the item unchanged.
        if (!(user instanceof CloudPlayer player) || !player.getAbilities().get(Ability.BUILD)) {
            return item;
        }
        CloudLevel level = player.getLevel();
        // The target is the block beside the clicked face. tryPlaceBlock may use the clicked block
        // instead. A null result means nothing was placed, so the whole item is kept.
        ItemStack placed = level.tryPlaceBlock(level.getBlock(face.relative(position)), level.getBlock(position), face, click,
                item, player, true);
        return placed == null ? item : placed;
    };
}
