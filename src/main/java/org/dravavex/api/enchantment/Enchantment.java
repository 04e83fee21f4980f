package org.dravavex.api.enchantment;

import java.util.Objects;

/**
 * One enchantment on an item: its type and level.
 *
 * @param level 1 or more
 */
public record Enchantment(EnchantmentType type, int level) {

    public Enchantment {
        Objects.requireNonNull(type, "type");
        // Level 0 and below are rejected; no upper bound is checked here.
        if (level < 1) {
            throw new IllegalArgumentException("Enchantment level must be at least 1: " + level);
        }
    }
}
