/*
 * Holds the cartography table's use handler, which opens a cartography screen for the using
 * player.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.server.container.screen.CloudCartographyContainerScreen;
import org.dravavex.server.player.CloudPlayer;

/**
 * Handlers for the cartography table.
 */
@UtilityClass
public final class CartographyTableBlockHandlers {

    /**
     * Opens the table's screen to the player.
     */
    public static final UseBlockHandler USE = (block, player, face, item) -> {
        // A player that isn't a CloudPlayer makes this cast throw a ClassCastException.
        CloudPlayer user = (CloudPlayer) player;
        user.getItemStackNetManager().open(new CloudCartographyContainerScreen(user, block));
        // The use always counts as handled.
        return true;
    };
}
