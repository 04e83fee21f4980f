package org.dravavex.api.item;

import java.util.function.Supplier;

import org.dravavex.api.item.component.DamageItemHandler;
import org.dravavex.api.item.component.FinishUseHandler;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.api.item.component.UseOnHandler;
import org.dravavex.api.item.data.FoodProperties;

/**
 * The keys of the item behaviours. Each item type holds a value under each key, its own or the
 * key's default.
 */
public final class ItemBehaviors {

    /**
     * The key's type parameter names the value each item type holds under it, here a UseHandler.
     */
    public static final ItemBehavior<UseHandler> USE = new ItemBehavior<>("use");
    /**
     * Runs when a lasting use ends, after USE_DURATION ticks.
     */
    public static final ItemBehavior<FinishUseHandler> FINISH_USE = new ItemBehavior<>("finish_use");
    /**
     * By default a block item places its block.
     */
    public static final ItemBehavior<UseOnHandler> USE_ON = new ItemBehavior<>("use_on");
    /**
     * By default the item loses the durability, less what unbreaking saves.
     */
    public static final ItemBehavior<DamageItemHandler> ON_DAMAGE = new ItemBehavior<>("on_damage");
    /**
     * Whether the item has durability.
     */
    public static final ItemBehavior<Supplier<Boolean>> DAMAGEABLE = new ItemBehavior<>("damageable");
    /**
     * The damage at which the item breaks; 0 for an item without durability.
     */
    public static final ItemBehavior<Integer> MAX_DAMAGE = new ItemBehavior<>("max_damage");
    /**
     * The ticks a lasting use, such as eating, takes before it finishes.
     */
    public static final ItemBehavior<Integer> USE_DURATION = new ItemBehavior<>("use_duration");
    /**
     * What is left in the hand when the item is used up, such as the bucket of a milk bucket; air
     * for nothing.
     */
    public static final ItemBehavior<ItemType> USE_REMAINDER = new ItemBehavior<>("use_remainder");
    /**
     * The damage a melee hit with the item deals.
     */
    public static final ItemBehavior<Float> ATTACK_DAMAGE = new ItemBehavior<>("attack_damage");
    /**
     * The food values used when the item is eaten.
     */
    public static final ItemBehavior<FoodProperties> FOOD = new ItemBehavior<>("food");

    /**
     * Throws even when called through reflection; the class only holds the keys.
     */
    private ItemBehaviors() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
