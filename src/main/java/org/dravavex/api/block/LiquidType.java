package org.dravavex.api.block;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.util.Identifier;

/**
 * A kind of liquid, such as water. The constants are in {@link LiquidTypes} and are compared by
 * identity.
 */
public final class LiquidType {

    private final Identifier id;
    private final @Nullable BlockType sourceBlock;
    private final @Nullable BlockType flowingBlock;

    /**
     * Package-private so only LiquidTypes makes types. Types are compared by identity, so another
     * instance with the same id would count as a different liquid.
     */
    LiquidType(Identifier id, @Nullable BlockType sourceBlock, @Nullable BlockType flowingBlock) {
        this.id = id;
        this.sourceBlock = sourceBlock;
        this.flowingBlock = flowingBlock;
    }

    public Identifier getId() {
        return id;
    }

    /**
     * The block type of a source of this liquid; null for {@link LiquidTypes#EMPTY}.
     */
    public @Nullable BlockType getSourceBlock() {
        return sourceBlock;
    }

    /**
     * The block type of flowing or falling liquid of this kind; null for {@link LiquidTypes#EMPTY}.
     */
    public @Nullable BlockType getFlowingBlock() {
        return flowingBlock;
    }

    /**
     * Whether both are the same liquid, source or flowing: water with water, lava with lava. The
     * empty type is no liquid, so it belongs to no family, not even its own.
     */
    public boolean isSameFamily(LiquidType other) {
        // Identity, not id equality: water against lava is false, and EMPTY against EMPTY is false
        // too.
        return this == other && this != LiquidTypes.EMPTY;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
