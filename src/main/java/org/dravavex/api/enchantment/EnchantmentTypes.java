/*
 * Builds one shared EnchantmentType per known enchantment when the class loads, by parsing each
 * namespaced id. The EnchantmentType constructor is package-private, so the constants come from
 * this package. Comparing them by identity works because each one is created only once.
 */
package org.dravavex.api.enchantment;

import org.dravavex.api.util.Identifier;

/**
 * The enchantment types.
 */
public final class EnchantmentTypes {

    public static final EnchantmentType SILK_TOUCH = type("minecraft:silk_touch");
    public static final EnchantmentType PROTECTION = type("minecraft:protection");
    public static final EnchantmentType FIRE_PROTECTION = type("minecraft:fire_protection");
    public static final EnchantmentType BLAST_PROTECTION = type("minecraft:blast_protection");
    public static final EnchantmentType PROJECTILE_PROTECTION = type("minecraft:projectile_protection");
    public static final EnchantmentType FROST_WALKER = type("minecraft:frost_walker");
    public static final EnchantmentType SHARPNESS = type("minecraft:sharpness");
    public static final EnchantmentType UNBREAKING = type("minecraft:unbreaking");
    public static final EnchantmentType BREACH = type("minecraft:breach");

    private EnchantmentTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Runs during static initialisation, so any exception from Identifier.parse would stop
     * EnchantmentTypes from loading.
     */
    private static EnchantmentType type(String id) {
        return new EnchantmentType(Identifier.parse(id));
    }
}
