/*
 * Holds the liquid type constants. EMPTY has no source or flowing block, and LiquidStateAccess
 * checks isEmpty before asking for either one.
 */
package org.dravavex.api.block;

import org.dravavex.api.util.Identifier;

/**
 * The liquid types.
 */
public final class LiquidTypes {

    /**
     * The type of {@link LiquidState#EMPTY}: no liquid at all.
     */
    public static final LiquidType EMPTY = new LiquidType(Identifier.parse("minecraft:empty"), null, null);
    /**
     * Water and lava each pair a source block type with a flowing block type, which
     * LiquidStateAccess picks between by the state's source flag.
     */
    public static final LiquidType WATER = new LiquidType(Identifier.parse("minecraft:water"),
            BlockTypes.WATER, BlockTypes.FLOWING_WATER);
    public static final LiquidType LAVA = new LiquidType(Identifier.parse("minecraft:lava"),
            BlockTypes.LAVA, BlockTypes.FLOWING_LAVA);

    private LiquidTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
