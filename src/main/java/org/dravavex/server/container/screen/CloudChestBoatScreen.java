/*
 * Shows a chest boat's inventory to a player, mapping LEVEL_ENTITY slots onto the boat's storage
 * view. open first refuses when the boat reports its inventory unavailable to this player. It then
 * sends a container-open packet carrying a new container id, the boat's block position and unique
 * id, resends all inventories and registers the player as a viewer. close only removes that
 * registration.
 */
package org.dravavex.server.container.screen;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.inventory.EntityStorageScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.StorageView;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.data.inventory.ContainerType;
import org.dravavex.protocol.bedrock.packet.ContainerOpenPacket;
import org.dravavex.server.container.mapping.SimpleContainerMapping;
import org.dravavex.server.container.view.CloudEntityStorageView;
import org.dravavex.server.entity.vehicle.EntityChestBoat;
import org.dravavex.server.player.CloudPlayer;

public class CloudChestBoatScreen extends CloudContainerScreen implements EntityStorageScreen {
    private final EntityChestBoat boat;
    private final CloudEntityStorageView storage;

    public CloudChestBoatScreen(CloudPlayer player, EntityChestBoat boat) {
        super(ScreenTypes.ENTITY_STORAGE, player);
        this.boat = boat;
        // Throws ClassCastException at construction if the boat's inventory is not a
        // CloudEntityStorageView.
        this.storage = (CloudEntityStorageView) boat.getInventory();
    }

    @Override
    public Entity getEntity() {
        return this.boat;
    }

    @Override
    public StorageView getStorage() {
        return this.storage;
    }

    @Override
    protected void setupMappings() {
        super.setupMappings();
        this.addMapping(new SimpleContainerMapping(ContainerSlotType.LEVEL_ENTITY, this.storage));
    }

    @Override
    public void open() {
        // Checked before anything is sent, so a refusal opens no window and adds no viewer.
        if (this.boat.isInventoryUnavailable(this.player)) {
            throw new IllegalStateException("Chest boat inventory is no longer accessible");
        }

        var packet = new ContainerOpenPacket();
        packet.setId(this.player.assignContainerId(this.storage.getContainer()));
        packet.setType(ContainerType.CONTAINER);
        packet.setBlockPosition(this.boat.getPosition().toInt());
        packet.setUniqueEntityId(this.boat.getUniqueId());
        this.openWindow(packet);
        // Resent after the window opens so its slots are populated.
        this.player.getInventoryManager().sendAllInventories();
        this.boat.addInventoryViewer(this.player);
    }

    @Override
    public void close() {
        this.boat.removeInventoryViewer(this.player);
    }
}
