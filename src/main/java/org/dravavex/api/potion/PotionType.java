package org.dravavex.api.potion;

import java.util.List;

import org.dravavex.api.util.Identifier;

/**
 * A kind of potion, such as water or swiftness, with the effects drinking it gives. The constants
 * are in {@link PotionTypes} and are compared by identity.
 */
public final class PotionType {

    private final Identifier id;
    private final int legacyId;
    private final List<PotionEffect> effects;

    PotionType(Identifier id, int legacyId, PotionEffect... effects) {
        this.id = id;
        this.legacyId = legacyId;
        // List.of copies the array into an unmodifiable list, so later changes to the varargs
        // array don't reach the effects; it rejects null elements.
        this.effects = List.of(effects);
    }

    public Identifier getId() {
        return id;
    }

    /**
     * The numeric id the client and saved levels use for the potion, such as 0 for water.
     */
    public int getLegacyId() {
        return legacyId;
    }

    /**
     * The effects, empty for potions without any such as water.
     */
    public List<PotionEffect> getEffects() {
        return effects;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
