package org.dravavex.api.enchantment;

import org.dravavex.api.util.Identifier;

/**
 * The enchantment types.
 */
public final class EnchantmentTypes {

    public static final EnchantmentType PROTECTION = type("minecraft:protection", 4);
    public static final EnchantmentType FIRE_PROTECTION = type("minecraft:fire_protection", 4);
    public static final EnchantmentType BLAST_PROTECTION = type("minecraft:blast_protection", 4);
    public static final EnchantmentType PROJECTILE_PROTECTION = type("minecraft:projectile_protection", 4);
    public static final EnchantmentType SHARPNESS = type("minecraft:sharpness", 5);
    public static final EnchantmentType SILK_TOUCH = type("minecraft:silk_touch", 1);
    public static final EnchantmentType UNBREAKING = type("minecraft:unbreaking", 3);
    public static final EnchantmentType FROST_WALKER = type("minecraft:frost_walker", 2);
    public static final EnchantmentType BREACH = type("minecraft:breach", 4);

    private EnchantmentTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    private static EnchantmentType type(String id, int maxLevel) {
        return new EnchantmentType(Identifier.parse(id), maxLevel);
    }
}
