package org.dravavex.server.network.inventory;

import java.util.ArrayList;
import java.util.Collection;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.packet.ContainerClosePacket;
import org.dravavex.protocol.bedrock.packet.ItemStackRequestPacket;
import org.dravavex.protocol.bedrock.packet.ItemStackResponsePacket;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.screen.CloudCartographyContainerScreen;
import org.dravavex.server.container.screen.CloudChestBoatScreen;
import org.dravavex.server.container.screen.CloudContainerScreen;
import org.dravavex.server.container.screen.CloudHudScreen;
import org.dravavex.server.container.screen.CloudInventoryScreen;
import org.dravavex.server.container.screen.ResultContainerScreen;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.vehicle.EntityChestBoat;
import org.dravavex.server.player.CloudPlayer;

/**
 * One player's screens and the client's requests on them. While no other screen is open, the HUD
 * screen is; the player's inventory screen and HUD screen last as long as the player.
 */
public class ItemStackNetManager {

    private final CloudPlayer player;
    private final CloudHudScreen hud;
    private final CloudInventoryScreen inventory;
    private CloudContainerScreen screen;
    /**
     * -1 while the HUD screen is open; otherwise the id onOpen was given.
     */
    private int windowId = -1;

    public ItemStackNetManager(CloudPlayer player) {
        this.player = player;
        this.hud = new CloudHudScreen(player);
        this.inventory = new CloudInventoryScreen(ScreenTypes.INVENTORY, player);
        this.screen = hud;
    }

    /**
     * The open screen; the HUD screen while no other is open.
     */
    public CloudContainerScreen getScreen() {
        return screen;
    }

    /**
     * The containers the client has windows on, in a new collection.
     */
    public Collection<Container> getAllInventories() {
        return new ArrayList<>(player.getInventoryManager().getContainers());
    }

    /**
     * Closes the open screen, then opens the screen.
     */
    public void open(CloudContainerScreen screen) {
        // Only one screen besides the HUD is ever open, because the current one closes first.
        close();
        screen.open();
    }

    /**
     * Called by a screen that opens its window.
     */
    public void onOpen(CloudContainerScreen screen, int windowId) {
        this.screen = screen;
        this.windowId = windowId;
    }

    /**
     * Opens the player's inventory when the entity is the player, or the storage of the chest boat
     * when the player can reach it.
     */
    public void openInventory(long entityId) {
        if (entityId == player.getUniqueId()) {
            open(inventory);
            return;
        }
        // With no entity of that id, one that isn't a chest boat, or a boat the player can't
        // reach, the open screen stays as it is.
        for (CloudEntity entity : player.getLevel().getEntities()) {
            if (entity.getUniqueId() == entityId && entity instanceof EntityChestBoat boat && !boat.isInventoryUnavailable(player)) {
                open(new CloudChestBoatScreen(player, boat));
            }
        }
    }

    /**
     * Closes the open screen, which gives back what it holds, and its window; the HUD screen is
     * open again.
     */
    public void close() {
        if (screen == hud) {
            return;
        }
        // The HUD becomes the screen before closing.close() runs, so a call back into close() from
        // it returns at once.
        CloudContainerScreen closing = screen;
        int id = windowId;
        screen = hud;
        windowId = -1;
        closing.close();
        // The window id is freed only after the screen has given back its items, and the client is
        // told with the old id.
        player.getInventoryManager().release(id);
        ContainerClosePacket packet = new ContainerClosePacket();
        packet.setId(id);
        player.sendPacket(packet);
    }

    /**
     * Carries out the request, unless its id isn't one a client gives, and answers it; the slots of
     * a result screen that it touched are sent again.
     */
    public void handle(ItemStackRequestPacket request) {
        // A request with rename text only renames; it never moves items.
        boolean rename = request.getRenameText() != null;
        // An invalid request id fails without touching any slot, but the client still gets an
        // answer.
        boolean success = NetIds.isValid(request.getRequestId()) && (rename ? rename(request.getRenameText()) : move(request));
        ItemStackResponsePacket response = new ItemStackResponsePacket();
        response.setRequestId(request.getRequestId());
        response.setSuccess(success);
        player.sendPacket(response);
        // Runs even when the request failed; a rename request always counts as touching the
        // screen.
        if (screen instanceof ResultContainerScreen results && (rename || touches(results, request))) {
            results.trackResultSlots(screen::sendSlot);
        }
    }

    private boolean rename(String text) {
        // Only a cartography screen takes rename text; on any other screen the request fails.
        if (screen instanceof CloudCartographyContainerScreen cartography) {
            cartography.updateRenameText(text);
            return true;
        }
        return false;
    }

    /**
     * Moves the items from one slot of the screen to another that is empty or holds the same
     * item; from a result slot the screen hands out its result, which merges with the same item
     * only where it allows it. Nothing goes into a result slot.
     */
    private boolean move(ItemStackRequestPacket request) {
        ContainerSlotType fromType = request.getSourceType();
        ContainerSlotType toType = request.getDestinationType();
        int from = request.getSourceSlot();
        int to = request.getDestinationSlot();
        int count = request.getCount();
        ItemStack source = fromType == null ? null : screen.getItem(fromType, from);
        ItemStack target = toType == null ? null : screen.getItem(toType, to);
        // The stack limit is checked against the requested count even when the target is empty.
        // With a limit of 64, a target of 60 and 5 asked for fails.
        if (source == null || target == null || source.isEmpty() || count <= 0
                || target.getCount() + count > CloudContainer.getMaxStackSize()) {
            return false;
        }
        @Nullable ResultContainerScreen results = screen instanceof ResultContainerScreen result ? result : null;
        boolean fromResult = results != null && results.isResultSlot(fromType, from);
        // && binds before ||. A result slot as destination always fails; otherwise only a filled
        // target is checked. fromResult implies results is set, so canMergeResult is never called
        // on null.
        if (results != null && results.isResultSlot(toType, to)
                || !target.isEmpty() && (!CloudContainer.isSameItem(target, source) || fromResult && !results.canMergeResult())) {
            return false;
        }
        ItemStack moved;
        if (fromResult) {
            // The result screen decides how much it hands out; the target grows by moved's count,
            // not the requested one.
            moved = results.takeResult(source, count);
            if (moved.isEmpty()) {
                return false;
            }
        } else {
            if (count > source.getCount()) {
                return false;
            }
            moved = source.withCount(count);
            // The source slot is written before the target slot.
            screen.setSlot(fromType, from, source.decreaseCount(count));
        }
        screen.setSlot(toType, to, target.isEmpty() ? moved : target.withCount(target.getCount() + moved.getCount()));
        return true;
    }

    private static boolean touches(ResultContainerScreen results, ItemStackRequestPacket request) {
        // Source in an input or result slot, or destination in an input slot; a result slot is
        // never a destination.
        return request.getSourceType() != null && (results.isInputSlot(request.getSourceType())
                || results.isResultSlot(request.getSourceType(), request.getSourceSlot()))
                || request.getDestinationType() != null && results.isInputSlot(request.getDestinationType());
    }
}
