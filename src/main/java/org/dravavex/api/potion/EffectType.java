package org.dravavex.api.potion;

import org.dravavex.api.util.Identifier;

/**
 * A kind of potion effect, such as bad omen. The constants are in {@link EffectTypes} and are
 * compared by identity.
 */
public final class EffectType {

    private final Identifier id;
    /**
     * Packed as 0xRRGGBB: bad omen's 0x0B6138 is red 0x0B, green 0x61, blue 0x38.
     */
    private final int color;

    EffectType(Identifier id, int color) {
        this.id = id;
        this.color = color;
    }

    public Identifier getId() {
        return id;
    }

    /**
     * The colour of the effect's particles as 0xRRGGBB.
     */
    public int getColor() {
        return color;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
