package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.map.MapScale;
import org.dravavex.server.map.CloudMapView;
import org.dravavex.server.player.CloudPlayer;

/**
 * Item use handlers for empty maps (create a filled map of the surrounding terrain).
 */
@UtilityClass
public final class MapItemHandlers {

    public final UseHandler USE = MapItemHandlers::create;

    /**
     * Creates a filled map of the player's surroundings and plays a sound. Non-creative players have
     * one empty map consumed; if the stack is used up the filled map replaces it, otherwise the filled
     * map is added to the inventory and any overflow drops at the player's position.
     */
    private ItemStack create(ItemStack item, Entity user) {
        if (!(user instanceof CloudPlayer player) || player.isSpectator()) {
            return item;
        }

        // The map is centred on the player's floored X and Z at the closest scale, and marks the
        // player only if the empty map had tracking enabled.
        CloudMapView map = player.getServer().maps().create(player.getLevel(),
                player.getPosition().getFloorX(), player.getPosition().getFloorZ(),
                MapScale.CLOSEST, item.getOrDefault(ItemDataComponents.MAP_TRACKING_POSITION, false));
        map.initializeTerrain(player);

        ItemStack result = map.createItem();
        player.playSound(SoundTypes.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, 1, 1);

        // Creative players keep the empty map. When the last empty map is used, the filled map
        // takes its hand slot directly instead of going through the inventory.
        ItemStack newItem = player.isCreative() ? item : item.decreaseCount();
        if (newItem.isEmpty()) {
            return result;
        }
        // Whatever addItem cannot fit is dropped at the player's feet so the filled map is never
        // lost.
        for (ItemStack drop : player.getContainer().addItem(result)) {
            player.getLevel().dropItem(player.getPosition(), drop);
        }
        return newItem;
    }
}
