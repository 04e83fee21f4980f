package org.dravavex.api.block;

import java.util.List;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemStack;

/**
 * What fertilizing a block would do. Nothing is applied yet: the caller fires the events and
 * writes the changes.
 *
 * @param changes  the block writes, in the order they should be applied
 * @param drops    items to drop at the fertilized block
 * @param succeeded whether the fertilizer counts as used; a success may change nothing
 * @param treeType the tree that grows, or null when no tree grows
 */
public record FertilizationResult(List<BlockChange> changes, List<ItemStack> drops, boolean succeeded,
                                  @Nullable TreeType treeType) {

    /**
     * Shared instances: the constructor copies both lists into immutable ones, so reusing these
     * cannot leak changes between callers.
     */
    private static final FertilizationResult NONE = new FertilizationResult(List.of(), List.of(), false, null);
    private static final FertilizationResult UNCHANGED = new FertilizationResult(List.of(), List.of(), true, null);

    public FertilizationResult {
        // Copied so later changes to the caller's lists do not reach the result; a null element
        // throws NullPointerException.
        changes = List.copyOf(Objects.requireNonNull(changes, "changes"));
        drops = List.copyOf(Objects.requireNonNull(drops, "drops"));
    }

    /**
     * A successful result that grows no tree.
     */
    public FertilizationResult(List<BlockChange> changes, List<ItemStack> drops) {
        // treeType is null here. Use the canonical constructor when a tree grows.
        this(changes, drops, true, null);
    }

    /**
     * The block cannot be fertilized; the fertilizer is not used up.
     */
    public static FertilizationResult none() {
        return NONE;
    }

    /**
     * The fertilizer is used up, but this time nothing grows.
     */
    public static FertilizationResult unchanged() {
        return UNCHANGED;
    }
}
