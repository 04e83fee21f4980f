/*
 * Views the player's inventory container but reports only the hotbar's size.
 */
package org.dravavex.server.container.view;

import org.dravavex.api.inventory.view.HotbarView;
import org.dravavex.server.inventory.CloudPlayerInventory;
import org.dravavex.server.player.CloudPlayer;

/**
 * The first nine slots of the player's inventory.
 */
public class CloudHotbarView extends CloudContainerView implements HotbarView {

    public CloudHotbarView(CloudPlayer player) {
        super(player.getContainer());
    }

    /**
     * Only the size is narrowed; getItem and setItem still pass any slot number to the container.
     */
    @Override
    public int size() {
        return CloudPlayerInventory.HOTBAR_SIZE;
    }
}
