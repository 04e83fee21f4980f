package org.dravavex.server.enchantment.behavior;

import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemStack;

/**
 * What an enchantment does. Each method's default is that it does nothing.
 */
public abstract class EnchantmentBehavior {

    public boolean canEnchant(Enchantment enchantment, ItemStack item) {
        // By default no item may take the enchantment.
        return false;
    }

    /**
     * The damage of a melee hit on the target with the enchanted weapon.
     */
    public float modifyDamage(Enchantment enchantment, Entity target, float damage) {
        return damage;
    }

    /**
     * The share of the damage the target's armour takes away, 0 to 1, when hit with the enchanted
     * weapon.
     */
    public float modifyArmorEffectiveness(Enchantment enchantment, float effectiveness) {
        // Returning the share unchanged leaves the armour as it would be.
        return effectiveness;
    }

    /**
     * The protection points the enchanted armour gives against the damage; each point takes 4% of
     * it, up to 20 points in all.
     */
    public float getDamageProtection(Enchantment enchantment, DamageSource source) {
        // By the rule above, 5 points take 20% of the damage, and 20 points, the most, take 80%.
        return 0;
    }

    public float getExplosionKnockbackResistance(Enchantment enchantment) {
        // 0: explosion knockback stays as it is.
        return 0;
    }

    public float getBurningTimeReduction(Enchantment enchantment) {
        // 0: burning lasts as long as it would without the enchantment.
        return 0;
    }

    /**
     * Whether the enchanted item, worn in the slot, keeps the damage from its wearer.
     */
    public boolean grantsDamageImmunity(Enchantment enchantment, EquipmentSlot slot, DamageSource source) {
        // By default the item keeps no damage off.
        return false;
    }

    /**
     * Runs when the wearer of the enchanted item moved, or put it on.
     */
    public void onLocationChanged(Enchantment enchantment, Entity entity, EquipmentSlot slot) {
    }
}
