package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * Drinking and eating: the use lasts the item's use time, and the item is used up at its end.
 */
@UtilityClass
public final class ConsumableItemHandlers {

    /**
     * Only a player starts the timed use. Every user gets the item back here; using it up happens
     * in afterConsumption.
     */
    public static final UseHandler USE = (item, user) -> {
        if (user instanceof CloudPlayer player) {
            player.startUsingItem();
        }
        return item;
    };

    /**
     * One item is used up, except in creative mode, leaving what remains of it, such as the bucket
     * of a milk bucket: in the hand when it was the last one, else in the inventory, or dropped
     * when that is full.
     *
     * @return what the player holds afterwards
     */
    public static ItemStack afterConsumption(ItemStack item, CloudPlayer player) {
        if (player.isCreative()) {
            return item;
        }
        ItemStack rest = item.decreaseCount();
        ItemType remainder = CloudItemRegistry.get().requireComponent(item.getType(), ItemBehaviors.USE_REMAINDER);
        // AIR means the item leaves nothing behind.
        if (remainder == ItemTypes.AIR) {
            return rest;
        }
        // When the last item is used up, the remainder takes its place in the hand instead of
        // going into the inventory.
        if (rest.isEmpty()) {
            return ItemStack.from(remainder);
        }
        // addItem returns what didn't fit, and that is dropped at the player's position.
        for (ItemStack overflow : player.getInventory().addItem(ItemStack.from(remainder))) {
            player.getLevel().dropItem(player.getPosition(), overflow);
        }
        return rest;
    }
}
