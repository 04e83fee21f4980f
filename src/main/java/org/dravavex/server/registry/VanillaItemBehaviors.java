/*
 * Fills a CloudItemRegistry with vanilla item behaviour in a single register call. It first gives
 * each behaviour key a default value. It then overrides keys for particular item types, sets
 * durability and attack damage for a few tools, and wires the armour through the two armor
 * overloads. The registry holds all the resulting state; this class keeps only the CONSUME_TICKS
 * constant. Lombok's @UtilityClass makes the class final, its members static and its constructor
 * private, so it is called as VanillaItemBehaviors.register(registry).
 */
package org.dravavex.server.registry;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.data.FoodProperties;
import org.dravavex.server.item.ArmorMaterial;
import org.dravavex.server.item.VanillaArmorMaterials;
import org.dravavex.server.item.component.ArmorItemHandlers;
import org.dravavex.server.item.component.BlockItemHandlers;
import org.dravavex.server.item.component.BoneMealItemHandlers;
import org.dravavex.server.item.component.ChorusFruitItemHandlers;
import org.dravavex.server.item.component.DurabilityItemHandlers;
import org.dravavex.server.item.component.EnderPearlItemHandlers;
import org.dravavex.server.item.component.FishingRodItemHandlers;
import org.dravavex.server.item.component.MapItemHandlers;
import org.dravavex.server.item.component.MilkBucketItemHandlers;
import org.dravavex.server.item.component.OminousBottleItemHandlers;
import org.dravavex.server.item.component.PlaceOnWaterItemHandlers;
import org.dravavex.server.item.component.WindChargeItemHandlers;

/**
 * Vanilla item behaviour: the default of every item behaviour, which an item type keeps unless it
 * has its own, the handler sets of the vanilla items, their durability and the armour.
 */
@UtilityClass
public class VanillaItemBehaviors {

    /**
     * Eating or drinking takes 32 ticks, 1.6 seconds.
     */
    private static final int CONSUME_TICKS = 32;

    /**
     * Registers the defaults first, then the per-type entries, durability and attack damage, and
     * finally the armour for each material.
     */
    public void register(CloudItemRegistry registry) {
        // The default USE and FINISH_USE ignore the user and hand back the same item, so an item
        // without its own handler returns itself unchanged.
        registry.registerDefault(ItemBehaviors.USE, (item, user) -> item);
        registry.registerDefault(ItemBehaviors.FINISH_USE, (item, user) -> item);
        // Every item type without its own USE_ON goes through the block item handler. Bone meal,
        // waterlily and frog spawn replace it below.
        registry.registerDefault(ItemBehaviors.USE_ON, BlockItemHandlers.USE_ON);
        // ON_DAMAGE defaults to the durability handler for every item. DAMAGEABLE defaults to a
        // supplier returning false, and MAX_DAMAGE defaults to 0.
        registry.registerDefault(ItemBehaviors.ON_DAMAGE, DurabilityItemHandlers.ON_DAMAGE);
        registry.registerDefault(ItemBehaviors.DAMAGEABLE, () -> false);
        registry.registerDefault(ItemBehaviors.MAX_DAMAGE, 0);
        // The remaining defaults are a use duration of 0 ticks, an AIR remainder, 1f attack damage
        // and no food.
        registry.registerDefault(ItemBehaviors.USE_DURATION, 0);
        registry.registerDefault(ItemBehaviors.USE_REMAINDER, ItemTypes.AIR);
        registry.registerDefault(ItemBehaviors.ATTACK_DAMAGE, 1f);
        registry.registerDefault(ItemBehaviors.FOOD, FoodProperties.NONE);

        // Per-type overrides. Any key not registered for a type keeps the default set above.
        registry.register(ItemTypes.BONE_MEAL, ItemBehaviors.USE_ON, BoneMealItemHandlers.USE_ON);
        registry.register(ItemTypes.EMPTY_MAP, ItemBehaviors.USE, MapItemHandlers.USE);
        registry.register(ItemTypes.CHORUS_FRUIT, ItemBehaviors.USE, ChorusFruitItemHandlers.USE);
        registry.register(ItemTypes.CHORUS_FRUIT, ItemBehaviors.FINISH_USE, ChorusFruitItemHandlers.FINISH_USE);
        // Chorus fruit takes CONSUME_TICKS, 32 ticks, to finish, and carries FoodProperties(4,
        // true) in place of NONE.
        registry.register(ItemTypes.CHORUS_FRUIT, ItemBehaviors.USE_DURATION, CONSUME_TICKS);
        registry.register(ItemTypes.CHORUS_FRUIT, ItemBehaviors.FOOD, new FoodProperties(4, true));
        registry.register(ItemTypes.MILK_BUCKET, ItemBehaviors.USE, MilkBucketItemHandlers.USE);
        registry.register(ItemTypes.MILK_BUCKET, ItemBehaviors.FINISH_USE, MilkBucketItemHandlers.FINISH_USE);
        registry.register(ItemTypes.MILK_BUCKET, ItemBehaviors.USE_DURATION, CONSUME_TICKS);
        // The milk bucket leaves a BUCKET when used up instead of the default AIR.
        registry.register(ItemTypes.MILK_BUCKET, ItemBehaviors.USE_REMAINDER, ItemTypes.BUCKET);
        // The ominous bottle registers no FOOD or USE_REMAINDER, so it keeps the defaults NONE and
        // AIR.
        registry.register(ItemTypes.OMINOUS_BOTTLE, ItemBehaviors.USE, OminousBottleItemHandlers.DRINK);
        registry.register(ItemTypes.OMINOUS_BOTTLE, ItemBehaviors.FINISH_USE, OminousBottleItemHandlers.FINISH_DRINK);
        registry.register(ItemTypes.OMINOUS_BOTTLE, ItemBehaviors.USE_DURATION, CONSUME_TICKS);
        registry.register(ItemTypes.ENDER_PEARL, ItemBehaviors.USE, EnderPearlItemHandlers.USE);
        registry.register(ItemTypes.WIND_CHARGE, ItemBehaviors.USE, WindChargeItemHandlers.USE);
        registry.register(ItemTypes.FISHING_ROD, ItemBehaviors.USE, FishingRodItemHandlers.USE);
        // Both item types get the same pair of handlers, for USE and USE_ON.
        for (ItemType type : List.of(ItemTypes.WATERLILY, ItemTypes.FROG_SPAWN)) {
            registry.register(type, ItemBehaviors.USE, PlaceOnWaterItemHandlers.USE);
            registry.register(type, ItemBehaviors.USE_ON, PlaceOnWaterItemHandlers.USE_ON);
        }

        // Only these four types get a durability value here: fishing rod 384, shears 238, and 1561
        // for each diamond tool.
        registry.registerDurability(ItemTypes.FISHING_ROD, 384);
        registry.registerDurability(ItemTypes.SHEARS, 238);
        registry.registerDurability(ItemTypes.DIAMOND_PICKAXE, 1561);
        registry.registerDurability(ItemTypes.DIAMOND_SWORD, 1561);
        // Overrides the 1f default: the diamond pickaxe deals 6f and the diamond sword 8f.
        registry.register(ItemTypes.DIAMOND_PICKAXE, ItemBehaviors.ATTACK_DAMAGE, 6f);
        registry.register(ItemTypes.DIAMOND_SWORD, ItemBehaviors.ATTACK_DAMAGE, 8f);

        // Each call passes the head, chest, legs and feet items in that order; the four-item
        // overload maps them to slots by position.
        armor(registry, VanillaArmorMaterials.LEATHER, ItemTypes.LEATHER_HELMET, ItemTypes.LEATHER_CHESTPLATE,
                ItemTypes.LEATHER_LEGGINGS, ItemTypes.LEATHER_BOOTS);
        armor(registry, VanillaArmorMaterials.COPPER, ItemTypes.COPPER_HELMET, ItemTypes.COPPER_CHESTPLATE,
                ItemTypes.COPPER_LEGGINGS, ItemTypes.COPPER_BOOTS);
        armor(registry, VanillaArmorMaterials.CHAINMAIL, ItemTypes.CHAINMAIL_HELMET, ItemTypes.CHAINMAIL_CHESTPLATE,
                ItemTypes.CHAINMAIL_LEGGINGS, ItemTypes.CHAINMAIL_BOOTS);
        armor(registry, VanillaArmorMaterials.IRON, ItemTypes.IRON_HELMET, ItemTypes.IRON_CHESTPLATE,
                ItemTypes.IRON_LEGGINGS, ItemTypes.IRON_BOOTS);
        armor(registry, VanillaArmorMaterials.GOLD, ItemTypes.GOLDEN_HELMET, ItemTypes.GOLDEN_CHESTPLATE,
                ItemTypes.GOLDEN_LEGGINGS, ItemTypes.GOLDEN_BOOTS);
        armor(registry, VanillaArmorMaterials.DIAMOND, ItemTypes.DIAMOND_HELMET, ItemTypes.DIAMOND_CHESTPLATE,
                ItemTypes.DIAMOND_LEGGINGS, ItemTypes.DIAMOND_BOOTS);
        armor(registry, VanillaArmorMaterials.NETHERITE, ItemTypes.NETHERITE_HELMET, ItemTypes.NETHERITE_CHESTPLATE,
                ItemTypes.NETHERITE_LEGGINGS, ItemTypes.NETHERITE_BOOTS);
        // Turtle has only a helmet, so it calls the single-slot overload directly with HEAD.
        armor(registry, VanillaArmorMaterials.TURTLE, EquipmentSlot.HEAD, ItemTypes.TURTLE_HELMET);
    }

    /**
     * The helmet, chestplate, leggings and boots of the material.
     */
    private void armor(CloudItemRegistry registry, ArmorMaterial material, ItemType head, ItemType chest, ItemType legs,
                       ItemType feet) {
        // Fans out to the single-slot overload in the order HEAD, CHEST, LEGS, FEET. Passing the
        // items in a different order would register them in the wrong slots.
        armor(registry, material, EquipmentSlot.HEAD, head);
        armor(registry, material, EquipmentSlot.CHEST, chest);
        armor(registry, material, EquipmentSlot.LEGS, legs);
        armor(registry, material, EquipmentSlot.FEET, feet);
    }

    /**
     * Registers the slot and material for the type and replaces its default identity USE with the
     * shared armour handler.
     */
    private void armor(CloudItemRegistry registry, ArmorMaterial material, EquipmentSlot slot, ItemType type) {
        registry.registerArmor(type, slot, material);
        registry.register(type, ItemBehaviors.USE, ArmorItemHandlers.USE);
    }
}
