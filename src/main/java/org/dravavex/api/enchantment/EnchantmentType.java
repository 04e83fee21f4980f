package org.dravavex.api.enchantment;

import org.dravavex.api.util.Identifier;

/**
 * A kind of enchantment, such as silk touch. The constants are in {@link EnchantmentTypes} and are
 * compared by identity.
 */
public final class EnchantmentType {

    private final Identifier id;

    /**
     * Package-private, so only EnchantmentTypes makes instances; comparing by identity relies on
     * one instance per kind.
     */
    EnchantmentType(Identifier id) {
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
