/*
 * Lowers armor effectiveness by 0.15 per level, so level 2 takes 0.3 off.
 */
package org.dravavex.server.enchantment.behavior;

import org.dravavex.api.enchantment.Enchantment;

public class EnchantmentBreach extends EnchantmentBehavior {

    @Override
    public float modifyArmorEffectiveness(Enchantment enchantment, float effectiveness) {
        return effectiveness - (0.15f * enchantment.level());
    }
}
