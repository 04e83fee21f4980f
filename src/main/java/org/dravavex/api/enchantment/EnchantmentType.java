package org.dravavex.api.enchantment;

import org.dravavex.api.util.Identifier;

/**
 * A kind of enchantment, such as silk touch. The constants are in {@link EnchantmentTypes} and are
 * compared by identity.
 */
public final class EnchantmentType {

    private final Identifier id;
    private final int maxLevel;

    EnchantmentType(Identifier id, int maxLevel) {
        this.id = id;
        this.maxLevel = maxLevel;
    }

    public Identifier getId() {
        return id;
    }

    /**
     * The highest level the game gives out, such as 1 for silk touch.
     */
    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
