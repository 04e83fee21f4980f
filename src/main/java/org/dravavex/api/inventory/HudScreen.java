package org.dravavex.api.inventory;

import org.dravavex.api.inventory.view.HotbarView;
import org.dravavex.api.inventory.view.OffhandView;

/**
 * The hotbar and offhand a player has while no other screen is open.
 */
public interface HudScreen extends Screen {

    /**
     * The nine hotbar slots; the offhand is separate, in getOffhand.
     */
    HotbarView getHotbar();

    OffhandView getOffhand();
}
