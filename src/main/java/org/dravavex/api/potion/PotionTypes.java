package org.dravavex.api.potion;

import org.dravavex.api.util.Identifier;

/**
 * The potion types.
 */
public final class PotionTypes {

    public static final PotionType WATER = new PotionType(Identifier.parse("minecraft:water"));

    private PotionTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
