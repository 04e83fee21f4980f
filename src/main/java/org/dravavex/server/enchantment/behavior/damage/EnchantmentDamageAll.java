/*
 * Adds 1 plus 0.5 per level above 1, so level 3 adds 2, and level 0 or below still adds 1.
 */
package org.dravavex.server.enchantment.behavior.damage;

import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.entity.Entity;
import org.dravavex.server.enchantment.behavior.EnchantmentBehavior;

public final class EnchantmentDamageAll extends EnchantmentBehavior {

    @Override
    public float modifyDamage(Enchantment enchantment, Entity target, float damage) {
        return damage + 1f + Math.max(enchantment.level()-1, 0) * 0.5f;
    }
}
