package org.dravavex.api.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.util.Identifier;

/**
 * A kind of block, such as stone or kelp, with every state its traits allow. Each type exists
 * once and is compared by identity.
 */
public final class BlockType {

    /**
     * Assigned once by {@link BlockTypes} from the constant's name, while that class initializes.
     */
    Identifier id;
    private final boolean liquid;
    private final List<BlockTrait<?>> traits;
    private final List<BlockState> states;
    private final BlockState defaultState;
    /**
     * Empty until BlockRegistrationAccess.bindTags replaces the whole set; volatile so other
     * threads see the new set.
     */
    volatile Set<BlockTagKey> tags = Set.of();

    BlockType(Identifier id, boolean liquid, BlockTrait<?>... traits) {
        this.id = id;
        this.liquid = liquid;
        this.traits = List.of(traits);
        // The state count is the product of the trait value counts; a type without traits has
        // exactly one state.
        int count = 1;
        for (BlockTrait<?> trait : traits) {
            count *= trait.getPossibleValues().size();
        }
        List<BlockState> states = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            // A state's index encodes its trait values, with the first trait as the most
            // significant digit, as the default index below shows.
            states.add(new ImmutableBlockState(this, index));
        }
        // Read-only; state(int) returns entries by this index.
        this.states = List.copyOf(states);
        int defaultIndex = 0;
        for (BlockTrait<?> trait : traits) {
            // With traits of 2 and 3 values whose default indices are 1 and 2, this gives 1 × 3 +
            // 2 = 5 of 6 states.
            defaultIndex = defaultIndex * trait.getPossibleValues().size() + trait.getIndex(trait.getDefaultValue());
        }
        this.defaultState = this.states.get(defaultIndex);
    }

    public Identifier getId() {
        return id;
    }

    public boolean isLiquid() {
        return liquid;
    }

    public Collection<BlockTrait<?>> getTraits() {
        return traits;
    }

    /**
     * Every state of the type; the state with the first value of every trait comes first.
     */
    public List<BlockState> getStates() {
        return states;
    }

    public BlockState getDefaultState() {
        return defaultState;
    }

    /**
     * The traits in the order that fixes the state indices.
     */
    List<BlockTrait<?>> traitList() {
        return traits;
    }

    /**
     * Uses the index as built in the constructor; an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    BlockState state(int index) {
        return states.get(index);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
