package org.dravavex.api.block;

import java.util.Objects;

/**
 * The liquid at one block position: its type, how much of it there is and whether it is a source.
 * Immutable; compare with {@code equals}.
 */
public final class LiquidState {

    /**
     * The amount of a full block of liquid, which every source has.
     */
    public static final int FULL_AMOUNT = 8;

    /**
     * No liquid: type {@link LiquidTypes#EMPTY}, amount 0.
     */
    public static final LiquidState EMPTY = new LiquidState(LiquidTypes.EMPTY, 0, false, false);

    private final LiquidType type;
    private final int amount;
    private final boolean source;
    private final boolean falling;

    /**
     * Private, so every state comes from source, flowing or EMPTY. Only EMPTY has the empty type
     * and amount 0.
     */
    private LiquidState(LiquidType type, int amount, boolean source, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.source = source;
        this.falling = falling;
    }

    /**
     * A source block of the liquid, with the full amount.
     */
    public static LiquidState source(LiquidType type) {
        requireLiquid(type);
        return new LiquidState(type, FULL_AMOUNT, true, false);
    }

    /**
     * Flowing liquid. Falling liquid, which pours down from above, always has the full amount.
     *
     * @param amount 1 to 8; ignored when falling
     */
    public static LiquidState flowing(LiquidType type, int amount, boolean falling) {
        requireLiquid(type);
        // Falling skips the range check because the amount becomes 8 anyway, so flowing(type, 0,
        // true) is accepted.
        if (!falling && (amount < 1 || amount > FULL_AMOUNT)) {
            throw new IllegalArgumentException("Liquid amount must be 1 to 8: " + amount);
        }
        // Falling and source states both report 8, so equals tells them apart only by the flags.
        return new LiquidState(type, falling ? FULL_AMOUNT : amount, false, falling);
    }

    private static void requireLiquid(LiquidType type) {
        // EMPTY is the one state of the empty type. This refuses a second empty state, which would
        // not equal EMPTY.
        if (Objects.requireNonNull(type, "type") == LiquidTypes.EMPTY) {
            throw new IllegalArgumentException("Use LiquidState.EMPTY for no liquid");
        }
    }

    public boolean isEmpty() {
        return type == LiquidTypes.EMPTY;
    }

    public boolean isSource() {
        return source;
    }

    /**
     * Whether the liquid is flowing straight down from the block above.
     */
    public boolean isFalling() {
        return falling;
    }

    public LiquidType getType() {
        return type;
    }

    /**
     * 0 for no liquid, 8 for a source or falling liquid, 1 to 7 for liquid spreading sideways.
     */
    public int getAmount() {
        return amount;
    }

    @Override
    public boolean equals(Object other) {
        // Types are constants, so == compares them. All four fields take part, matching hashCode.
        return this == other || other instanceof LiquidState state && type == state.type && amount == state.amount
                && source == state.source && falling == state.falling;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, source, falling);
    }

    @Override
    public String toString() {
        return isEmpty() ? "LiquidState(empty)"
                : "LiquidState(" + type + ", amount " + amount + (source ? ", source" : "") + (falling ? ", falling" : "") + ")";
    }
}
