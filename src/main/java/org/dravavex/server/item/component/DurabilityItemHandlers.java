package org.dravavex.server.item.component;

import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.DamageItemHandler;
import org.dravavex.server.registry.CloudEnchantmentRegistry;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * The durability an item loses as it is used.
 */
@UtilityClass
public final class DurabilityItemHandlers {

    /**
     * Uses the thread's own random source; the user plays no part.
     */
    public static final DamageItemHandler ON_DAMAGE = (item, amount, user) -> damage(item, amount, ThreadLocalRandom.current());

    /**
     * Takes the amount from the item's durability; with unbreaking each point is lost only with a
     * chance of one in the level plus one. An item without durability keeps it, and an item that
     * has lost all of it breaks.
     *
     * @return the damaged item; empty when it broke
     */
    public static ItemStack damage(ItemStack item, int amount, RandomGenerator random) {
        int maxDamage = CloudItemRegistry.get().requireComponent(item.getType(), ItemBehaviors.MAX_DAMAGE);
        // No durability (max damage 0 or less), an empty stack or a non-positive amount leaves the
        // item as it is.
        if (item.isEmpty() || maxDamage <= 0 || amount <= 0) {
            return item;
        }
        int unbreaking = CloudEnchantmentRegistry.getLevel(item, EnchantmentTypes.UNBREAKING);
        int lost = 0;
        for (int point = 0; point < amount; point++) {
            // This is 0 with a chance of 1 / (level + 1). Level 0 always loses the point; level 3
            // loses it one time in four, so an amount of 4 loses 1 on average.
            if (random.nextInt(unbreaking + 1) == 0) {
                lost++;
            }
        }
        int damage = item.getOrDefault(ItemDataComponents.DAMAGE, 0) + lost;
        // DAMAGE counts the points lost. With maxDamage 250, a damage of 249 plus 1 lost reaches
        // 250 and the item breaks.
        return damage >= maxDamage ? ItemStack.EMPTY : item.toBuilder().setData(ItemDataComponents.DAMAGE, damage).build();
    }
}
