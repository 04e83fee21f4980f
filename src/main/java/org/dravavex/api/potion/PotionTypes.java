package org.dravavex.api.potion;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.util.Identifier;

/**
 * The potion types.
 */
public final class PotionTypes {

    public static final PotionType WATER = new PotionType(Identifier.parse("minecraft:water"), 0);

    /**
     * Must follow WATER, since static fields initialise in order. Add every new type here as well,
     * or fromLegacyId returns null for it.
     */
    private static final Map<Integer, PotionType> BY_LEGACY_ID = Map.of(WATER.getLegacyId(), WATER);

    private PotionTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * The potion type with the numeric id, or null when there is none.
     */
    public static @Nullable PotionType fromLegacyId(int legacyId) {
        return BY_LEGACY_ID.get(legacyId);
    }
}
