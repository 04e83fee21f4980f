/*
 * Holds one behaviour object per enchantment type and runs the enchantments of an item, or of
 * every worn armour piece, through those behaviours. The single instance is built eagerly with
 * eight behaviours. A type without an entry falls back to a no-op behaviour, so lookups never
 * return null. The static helpers read an item's enchantments from its data component and treat a
 * missing list as empty. Damage and armour effectiveness are passed from one enchantment to the
 * next in list order. Protection is summed over all armour slots, and immunity stops at the first
 * behaviour that grants it.
 */
package org.dravavex.server.registry;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.inventory.view.ArmorView;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.enchantment.behavior.EnchantmentBehavior;
import org.dravavex.server.enchantment.behavior.EnchantmentBreach;
import org.dravavex.server.enchantment.behavior.EnchantmentDurability;
import org.dravavex.server.enchantment.behavior.EnchantmentFrostWalker;
import org.dravavex.server.enchantment.behavior.NoopEnchantmentBehavior;
import org.dravavex.server.enchantment.behavior.damage.EnchantmentDamageAll;
import org.dravavex.server.enchantment.behavior.protection.EnchantmentProtectionAll;
import org.dravavex.server.enchantment.behavior.protection.EnchantmentProtectionExplosion;
import org.dravavex.server.enchantment.behavior.protection.EnchantmentProtectionFire;
import org.dravavex.server.enchantment.behavior.protection.EnchantmentProtectionProjectile;

/**
 * The behaviour of each enchantment type, and the sums over the enchantments of an item or of worn
 * armour. An enchantment without behaviour does nothing.
 */
public final class CloudEnchantmentRegistry {

    private static final CloudEnchantmentRegistry INSTANCE = new CloudEnchantmentRegistry();

    /**
     * Identity map, so only the exact constants from the enchantment type table match.
     */
    private final Map<EnchantmentType, EnchantmentBehavior> behaviors = new IdentityHashMap<>();

    private CloudEnchantmentRegistry() {
        behaviors.put(EnchantmentTypes.PROTECTION, new EnchantmentProtectionAll());
        behaviors.put(EnchantmentTypes.FIRE_PROTECTION, new EnchantmentProtectionFire());
        behaviors.put(EnchantmentTypes.BLAST_PROTECTION, new EnchantmentProtectionExplosion());
        behaviors.put(EnchantmentTypes.PROJECTILE_PROTECTION, new EnchantmentProtectionProjectile());
        behaviors.put(EnchantmentTypes.FROST_WALKER, new EnchantmentFrostWalker());
        behaviors.put(EnchantmentTypes.SHARPNESS, new EnchantmentDamageAll());
        behaviors.put(EnchantmentTypes.UNBREAKING, new EnchantmentDurability());
        behaviors.put(EnchantmentTypes.BREACH, new EnchantmentBreach());
    }

    public static CloudEnchantmentRegistry get() {
        return INSTANCE;
    }

    public EnchantmentBehavior getBehavior(EnchantmentType type) {
        // Unregistered types get the shared no-op behaviour, so callers can invoke any method on
        // the result without a null check.
        return behaviors.getOrDefault(type, NoopEnchantmentBehavior.INSTANCE);
    }

    public static List<Enchantment> getEnchantments(ItemStack item) {
        // An item with no enchantments component yields an empty list, which lets every loop below
        // simply run zero times.
        return item.getOrDefault(ItemDataComponents.ENCHANTMENTS, List.of());
    }

    /**
     * The item's level of the enchantment type; 0 when it has none.
     */
    public static int getLevel(ItemStack item, EnchantmentType type) {
        // Starting at 0 makes an absent enchantment read as level 0.
        int level = 0;
        for (Enchantment enchantment : getEnchantments(item)) {
            if (enchantment.type() == type) {
                // If the list holds the same type twice, the highest level wins, for example
                // levels 2 and 4 give 4.
                level = Math.max(level, enchantment.level());
            }
        }
        return level;
    }

    /**
     * Tells each enchantment of the item, worn in the slot, that its wearer moved.
     */
    public void applyLocationEffects(ItemStack item, Entity entity, EquipmentSlot slot) {
        for (Enchantment enchantment : getEnchantments(item)) {
            // Each enchantment is told in list order, together with the slot, so a behaviour can
            // react according to where the item is worn.
            getBehavior(enchantment.type()).onLocationChanged(enchantment, entity, slot);
        }
    }

    /**
     * The damage of a melee hit on the target with the weapon.
     */
    public float modifyDamage(ItemStack weapon, Entity target, float damage) {
        for (Enchantment enchantment : getEnchantments(weapon)) {
            // Each behaviour receives the value returned by the previous one rather than the
            // original damage, so the enchantments compound. Their order in the item's list
            // therefore decides which modifier applies to whose result.
            damage = getBehavior(enchantment.type()).modifyDamage(enchantment, target, damage);
        }
        return damage;
    }

    /**
     * The share of the damage the armour takes away when hit with the weapon.
     */
    public float modifyArmorEffectiveness(ItemStack weapon, float effectiveness) {
        for (Enchantment enchantment : getEnchantments(weapon)) {
            // Starts from the caller's effectiveness and chains through the weapon's enchantments
            // the same way as the damage.
            effectiveness = getBehavior(enchantment.type()).modifyArmorEffectiveness(enchantment, effectiveness);
        }
        return effectiveness;
    }

    /**
     * The protection points of all the worn armour against the damage.
     */
    public float getDamageProtection(ArmorView armor, DamageSource source) {
        float protection = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Only the armour slots are read, each mapped to the armour view's own slot through
            // getArmorSlot.
            if (slot.isArmor()) {
                for (Enchantment enchantment : getEnchantments(armor.getItem(slot.getArmorSlot()))) {
                    // Points from separate pieces add up with no cap applied here, so two pieces
                    // contributing 2 points each give 4.
                    protection += getBehavior(enchantment.type()).getDamageProtection(enchantment, source);
                }
            }
        }
        return protection;
    }

    /**
     * Whether an enchantment of the worn armour keeps the damage away.
     */
    public boolean grantsDamageImmunity(ArmorView armor, DamageSource source) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.isArmor()) {
                for (Enchantment enchantment : getEnchantments(armor.getItem(slot.getArmorSlot()))) {
                    // Returns on the first enchantment that grants immunity, so enchantments after
                    // it, in this slot or later ones, are never asked.
                    if (getBehavior(enchantment.type()).grantsDamageImmunity(enchantment, slot, source)) {
                        return true;
                    }
                }
            }
        }
        // Also reached when no armour piece carries any enchantment.
        return false;
    }
}
