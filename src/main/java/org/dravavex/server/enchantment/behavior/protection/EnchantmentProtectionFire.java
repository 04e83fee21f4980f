/*
 * Gives 2 protection per level against fire-tagged damage, and none otherwise or when the type
 * bypasses invulnerability. It also reports a burning time reduction.
 */
package org.dravavex.server.enchantment.behavior.protection;

import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageType;
import org.dravavex.api.entity.damage.DamageTypeTags;
import org.dravavex.server.enchantment.behavior.EnchantmentBehavior;

public final class EnchantmentProtectionFire extends EnchantmentBehavior {

    @Override
    public float getDamageProtection(Enchantment enchantment, DamageSource source) {
        DamageType damageType = source.getDamageType();
        if (!damageType.is(DamageTypeTags.IS_FIRE) ||
                damageType.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return 0;
        }

        return enchantment.level() * 2f;
    }

    @Override
    public float getBurningTimeReduction(Enchantment enchantment) {
        // 0.15 per level, so level 3 gives 0.45.
        return enchantment.level() * 0.15f;
    }
}
