package org.dravavex.api.enchantment;

import org.dravavex.api.util.Identifier;

/**
 * The enchantment types.
 */
public final class EnchantmentTypes {

    public static final EnchantmentType SILK_TOUCH = new EnchantmentType(Identifier.parse("minecraft:silk_touch"));

    private EnchantmentTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
