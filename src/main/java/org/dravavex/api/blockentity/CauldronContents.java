package org.dravavex.api.blockentity;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.potion.PotionForm;
import org.dravavex.api.potion.PotionType;

/**
 * What the water in a cauldron holds: a potion, a dye colour or nothing. Compared by value.
 *
 * @param potion the potion, or null for water
 * @param form   the form of the potion; DRINKABLE for water
 * @param color  the dye colour as 0xRRGGBB, or null for undyed water
 */
public record CauldronContents(@Nullable PotionType potion, PotionForm form, @Nullable Integer color) {

    /**
     * Plain water: no potion, no dye.
     */
    public static final CauldronContents PLAIN = new CauldronContents(null, PotionForm.DRINKABLE, null);

    /**
     * Only form is checked here; potion and color may be null. Record equality compares all three
     * components, so a new plain-water value equals PLAIN.
     */
    public CauldronContents {
        Objects.requireNonNull(form, "form");
    }
}
