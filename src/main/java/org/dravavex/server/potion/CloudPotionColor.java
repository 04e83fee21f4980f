package org.dravavex.server.potion;

import java.util.Collection;
import java.util.OptionalInt;

import lombok.experimental.UtilityClass;

import org.dravavex.api.potion.PotionEffect;

/**
 * The colour of potion particles.
 */
@UtilityClass
public class CloudPotionColor {

    /**
     * The mix of the colours of the visible effects, each weighted by its level (amplifier + 1),
     * as 0xRRGGBB; empty when no effect is visible. For example speed I (0x33EBFF) and bad omen I
     * (0x0B6138) mix to 0x1FA69B.
     */
    public OptionalInt calculateEffects(Collection<PotionEffect> effects) {
        // The sums are longs so that many high-level effects can't overflow the weighted channel
        // totals.
        long red = 0;
        long green = 0;
        long blue = 0;
        long weight = 0;
        for (PotionEffect effect : effects) {
            if (!effect.isVisible()) {
                continue;
            }
            int color = effect.getType().getColor();
            int level = effect.getAmplifier() + 1;
            red += (long) (color >> 16 & 0xFF) * level;
            green += (long) (color >> 8 & 0xFF) * level;
            blue += (long) (color & 0xFF) * level;
            weight += level;
        }
        // This also covers visible effects whose levels sum to zero or less (amplifier -1 gives
        // level 0), which would otherwise divide by zero.
        if (weight <= 0) {
            return OptionalInt.empty();
        }
        // Each channel's mean truncates: the example's blue is (255 + 56) / 2 = 155.5, which gives
        // 0x9B.
        return OptionalInt.of((int) (red / weight) << 16 | (int) (green / weight) << 8 | (int) (blue / weight));
    }
}
