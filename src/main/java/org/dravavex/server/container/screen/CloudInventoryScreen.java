package org.dravavex.server.container.screen;

import org.dravavex.api.inventory.ScreenType;
import org.dravavex.server.player.CloudPlayer;

/**
 * A screen on the player's own inventory, whose window keeps the inventory's id.
 */
public class CloudInventoryScreen extends CloudContainerScreen {

    public CloudInventoryScreen(ScreenType screenType, CloudPlayer player) {
        // Shows the player's own container at the player's position, with only the inventory and
        // offhand mappings.
        super(screenType, player);
    }
}
