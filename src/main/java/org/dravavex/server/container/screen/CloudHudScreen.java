/*
 * Provides the HUD screen, backing the hotbar slot types and the offhand with views of the player.
 * setupMappings does not call super.setupMappings, so this screen has only these three mappings.
 */
package org.dravavex.server.container.screen;

import org.dravavex.api.inventory.HudScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.HotbarView;
import org.dravavex.api.inventory.view.OffhandView;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.server.container.mapping.ContainerMapping;
import org.dravavex.server.container.mapping.LimitedContainerMapping;
import org.dravavex.server.container.view.CloudHotbarView;
import org.dravavex.server.inventory.CloudPlayerInventory;
import org.dravavex.server.player.CloudPlayer;

public class CloudHudScreen extends CloudInventoryScreen implements HudScreen {
    private final CloudHotbarView hotbar;

    public CloudHudScreen(CloudPlayer player) {
        super(ScreenTypes.HUD, player);
        // Hotbar view built once from the player at construction.
        this.hotbar = new CloudHotbarView(player);
    }

    @Override
    protected void setupMappings() {
        // Both slot types are limited to HOTBAR_SIZE slots of the hotbar view, so slots past the
        // hotbar are not mapped here.
        this.addMapping(new LimitedContainerMapping(ContainerSlotType.HOTBAR, this.hotbar, CloudPlayerInventory.HOTBAR_SIZE));
        this.addMapping(new LimitedContainerMapping(ContainerSlotType.HOTBAR_AND_INVENTORY, this.hotbar, CloudPlayerInventory.HOTBAR_SIZE));
        this.addMapping(ContainerMapping.offhandView(this.player.getOffhand()));
    }

    @Override
    public HotbarView getHotbar() {
        return this.hotbar;
    }

    @Override
    public OffhandView getOffhand() {
        // Read from the player on each call rather than stored.
        return this.player.getOffhand();
    }
}
