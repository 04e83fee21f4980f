package org.dravavex.server.container.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.inventory.Screen;
import org.dravavex.api.inventory.ScreenType;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.data.inventory.ContainerType;
import org.dravavex.protocol.bedrock.packet.ContainerOpenPacket;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.mapping.ContainerMapping;
import org.dravavex.server.container.view.CloudContainerView;
import org.dravavex.server.inventory.CloudPlayerInventory;
import org.dravavex.server.player.CloudPlayer;

/**
 * A screen one player has open: its window on the client, and the mappings from the slots the
 * client names to the views they stand for. Besides its own slots, a screen holds the player's
 * inventory and offhand. The player's item stack net manager opens and closes screens, and owns
 * the window's id.
 */
public abstract class CloudContainerScreen implements Screen {

    /**
     * Only these screen types have a window type to send.
     */
    private static final Map<ScreenType, ContainerType> WINDOW_TYPES = Map.of(
            ScreenTypes.INVENTORY, ContainerType.INVENTORY,
            ScreenTypes.CARTOGRAPHY, ContainerType.CARTOGRAPHY,
            ScreenTypes.ENTITY_STORAGE, ContainerType.CONTAINER);

    private final ScreenType screenType;
    protected final CloudPlayer player;
    private @Nullable List<ContainerMapping> mappings;

    protected CloudContainerScreen(ScreenType screenType, CloudPlayer player) {
        this.screenType = screenType;
        this.player = player;
    }

    @Override
    public ScreenType getScreenType() {
        return screenType;
    }

    /**
     * Opens the window on the storage container, where {@link #getWindowPosition} says.
     */
    public void open() {
        ContainerOpenPacket packet = new ContainerOpenPacket();
        // The window's id comes from the container it shows.
        packet.setId(player.assignContainerId(getStorageContainer()));
        packet.setType(WINDOW_TYPES.get(screenType));
        packet.setBlockPosition(getWindowPosition());
        openWindow(packet);
    }

    /**
     * Called when the screen closes, before its window does.
     */
    public void close() {
    }

    /**
     * Makes this the player's open screen and opens its window on the client.
     */
    protected void openWindow(ContainerOpenPacket packet) {
        // The screen is registered under the id before the client hears of the window.
        player.getItemStackNetManager().onOpen(this, packet.getId());
        player.sendPacket(packet);
    }

    protected Vector3i getWindowPosition() {
        // By default the window opens at the player's position.
        return player.getPosition().toInt();
    }

    /**
     * The container the window shows; the player's own inventory unless the screen has another.
     */
    protected Container getStorageContainer() {
        return player.getContainer();
    }

    /**
     * Adds the mappings of the player's inventory and offhand; a screen adds its own after them.
     */
    protected void setupMappings() {
        // One view over the player's container serves both inventory mappings.
        CloudContainerView inventory = new CloudContainerView(player.getContainer());
        // HOTBAR_AND_INVENTORY holds every slot of the inventory under the same numbers.
        addMapping(new ContainerMapping(ContainerSlotType.HOTBAR_AND_INVENTORY, inventory, 0, inventory.size(), 0));
        // INVENTORY holds the slots from HOTBAR_SIZE on, under the same numbers, so its slots
        // below HOTBAR_SIZE aren't held.
        addMapping(new ContainerMapping(ContainerSlotType.INVENTORY, inventory, CloudPlayerInventory.HOTBAR_SIZE, inventory.size() - CloudPlayerInventory.HOTBAR_SIZE, 0));
        // The offhand comes last; a subclass's own mappings follow it.
        addMapping(ContainerMapping.offhandView(player.getOffhand()));
    }

    protected void addMapping(ContainerMapping mapping) {
        mappings().add(mapping);
    }

    /**
     * The item in the client's slot of the type, or null when the screen has no such slot.
     */
    public @Nullable ItemStack getItem(ContainerSlotType type, int slot) {
        // The first mapping that holds the slot answers.
        for (ContainerMapping mapping : mappings()) {
            int viewSlot = mapping.toViewSlot(type, slot);
            if (viewSlot >= 0) {
                return mapping.getView().getItem(viewSlot);
            }
        }
        // Null rather than EMPTY, so callers can tell an unknown slot from an empty one.
        return null;
    }

    /**
     * @throws IllegalArgumentException when the screen has no such slot
     */
    public void setSlot(ContainerSlotType type, int slot, ItemStack item) {
        for (ContainerMapping mapping : mappings()) {
            int viewSlot = mapping.toViewSlot(type, slot);
            if (viewSlot >= 0) {
                mapping.getView().setItem(viewSlot, item);
                return;
            }
        }
        throw new IllegalArgumentException("No slot " + slot + " of " + type + " in " + screenType);
    }

    /**
     * Sends the item in the client's slot of the type, when the slot lies in a container with a
     * window.
     */
    public void sendSlot(ContainerSlotType type, int slot) {
        for (ContainerMapping mapping : mappings()) {
            int viewSlot = mapping.toViewSlot(type, slot);
            // A mapping whose view isn't over a container, such as the offhand's, is passed over
            // and later mappings are tried; when none fits, nothing is sent.
            if (viewSlot >= 0 && mapping.getView() instanceof CloudContainerView view) {
                player.getInventoryManager().sendSlot(view.getContainer(), viewSlot);
                return;
            }
        }
    }

    /**
     * Set up on first use, as the screens' own fields are set after this constructor.
     */
    private List<ContainerMapping> mappings() {
        if (mappings == null) {
            // Set before setupMappings, whose addMapping calls come back here and must find the
            // list rather than set it up again.
            mappings = new ArrayList<>();
            setupMappings();
        }
        return mappings;
    }
}
