package org.dravavex.api.item.data;

import java.util.List;
import java.util.Objects;

/**
 * The look of a banner item: its type, base colour and patterns. Immutable; compared by value.
 */
public final class BannerData {

    private final Type type;
    private final int base;
    private final List<Pattern> patterns;

    /**
     * Private: of checks for nulls and copies the patterns, so the fields always hold an
     * unmodifiable list.
     */
    private BannerData(Type type, int base, List<Pattern> patterns) {
        this.type = type;
        this.base = base;
        this.patterns = patterns;
    }

    /**
     * @param base     the base colour as a dye colour index, 0 to 15
     * @param patterns the patterns, bottom layer first; the list is copied
     */
    public static BannerData of(Type type, int base, List<Pattern> patterns) {
        return new BannerData(Objects.requireNonNull(type, "type"), base,
                List.copyOf(Objects.requireNonNull(patterns, "patterns")));
    }

    public Type getType() {
        return type;
    }

    public int getBase() {
        return base;
    }

    /**
     * The patterns, bottom layer first; unmodifiable.
     */
    public List<Pattern> getPatterns() {
        return patterns;
    }

    @Override
    public boolean equals(Object other) {
        // Pattern order counts here: the same layers stacked in a different order are not equal.
        return this == other || other instanceof BannerData data && type == data.type && base == data.base
                && patterns.equals(data.patterns);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal banners hash alike.
        return Objects.hash(type, base, patterns);
    }

    @Override
    public String toString() {
        return "BannerData(" + type + ", base " + base + ", " + patterns + ")";
    }

    /**
     * An enum, so equals can compare types with ==.
     */
    public enum Type {
        DEFAULT,
        /**
         * The banner raid captains carry.
         */
        OMINOUS
    }

    /**
     * One pattern layer.
     *
     * @param pattern the pattern's short code, such as {@code bo} for a border
     * @param color   the pattern's colour as a dye colour index, 0 to 15
     */
    public record Pattern(String pattern, int color) {

        public Pattern {
            Objects.requireNonNull(pattern, "pattern");
        }
    }
}
