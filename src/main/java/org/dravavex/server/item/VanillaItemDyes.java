/*
 * Provides the vanilla dye colours as 0xRRGGBB integers, checks whether an item identifier can be
 * dyed, and blends two colours channel by channel.
 */
package org.dravavex.server.item;

import java.util.Map;
import java.util.Set;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.util.Identifier;

/**
 * Vanilla dye colors and dyeable armor item identifiers.
 */
@UtilityClass
public class VanillaItemDyes {

    /**
     * Covers exactly the sixteen dye item types; each value packs red, green and blue into the low
     * 24 bits.
     */
    private final Map<ItemType, Integer> COLORS = Map.ofEntries(
            Map.entry(ItemTypes.WHITE_DYE, 0xf0f0f0),
            Map.entry(ItemTypes.ORANGE_DYE, 0xf9801d),
            Map.entry(ItemTypes.MAGENTA_DYE, 0xc74ebd),
            Map.entry(ItemTypes.LIGHT_BLUE_DYE, 0x3ab3da),
            Map.entry(ItemTypes.YELLOW_DYE, 0xfed83d),
            Map.entry(ItemTypes.LIME_DYE, 0x80c71f),
            Map.entry(ItemTypes.PINK_DYE, 0xf38baa),
            Map.entry(ItemTypes.GRAY_DYE, 0x474f52),
            Map.entry(ItemTypes.LIGHT_GRAY_DYE, 0x9d9d97),
            Map.entry(ItemTypes.CYAN_DYE, 0x169c9c),
            Map.entry(ItemTypes.PURPLE_DYE, 0x8932b8),
            Map.entry(ItemTypes.BLUE_DYE, 0x3c44aa),
            Map.entry(ItemTypes.BROWN_DYE, 0x835432),
            Map.entry(ItemTypes.GREEN_DYE, 0x5e7c16),
            Map.entry(ItemTypes.RED_DYE, 0xb02e26),
            Map.entry(ItemTypes.BLACK_DYE, 0x1d1d21));

    /**
     * Identifiers of the six items that isDyeable accepts.
     */
    private final Set<Identifier> DYEABLE = Set.of(
            ItemTypes.LEATHER_HELMET.getId(),
            ItemTypes.LEATHER_CHESTPLATE.getId(),
            ItemTypes.LEATHER_LEGGINGS.getId(),
            ItemTypes.LEATHER_BOOTS.getId(),
            ItemTypes.LEATHER_HORSE_ARMOR.getId(),
            ItemTypes.WOLF_ARMOR.getId());

    public @Nullable Integer color(ItemType type) {
        // Returns null for any item type that is not one of the sixteen dyes.
        return COLORS.get(type);
    }

    public boolean isDyeable(Identifier id) {
        return DYEABLE.contains(id);
    }

    public int mix(int first, int second) {
        // Each channel is shifted out and masked to 8 bits, so any bits above the low 24 are
        // ignored. For example, mixing 0xf0f0f0 with itself gives 0xe8e8e8.
        int red = mixChannel((first >>> 16) & 0xff, (second >>> 16) & 0xff);
        int green = mixChannel((first >>> 8) & 0xff, (second >>> 8) & 0xff);
        int blue = mixChannel(first & 0xff, second & 0xff);
        return (red << 16) | (green << 8) | blue;
    }

    private int mixChannel(int first, int second) {
        // Takes the geometric mean scaled by 0.965, so 240 and 240 give 231.6, rounded to 232. The
        // product is at most 65025, so it cannot overflow, and the result is at most 246, so it
        // fits in a byte.
        return (int) Math.round(Math.sqrt(first * second) * 0.965d);
    }
}
