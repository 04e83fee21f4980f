/*
 * Represents one block state by its type and its index in the type's state list, without storing
 * the trait values themselves. Reads go through weight and digit, which decode one trait's value
 * from the index. withTrait rewrites one digit and asks the type for the state at the new index.
 * Shape, map colour and light values come from a StateData record that is assigned to the data
 * field after construction; until then those getters throw.
 */
package org.dravavex.api.block;

import java.awt.Color;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.util.VoxelShape;

/**
 * A state stored as its index in the type's state list; the index is the trait value indexes read
 * as digits of a mixed-radix number, the first trait most significant.
 */
final class ImmutableBlockState implements BlockState {

    private final BlockType type;
    private final int index;
    /**
     * Built on the first getTraits call and reused after that; it is null until then.
     */
    private Map<BlockTrait<?>, Comparable<?>> traits;
    /**
     * Package-visible and volatile so the record can be attached after the state exists; data()
     * reads it once into a local.
     */
    volatile StateData data;

    ImmutableBlockState(BlockType type, int index) {
        this.type = type;
        this.index = index;
    }

    record StateData(VoxelShape outline, VoxelShape collision, Color mapColor, int lightEmission, int lightDampening) {
    }

    @Override
    public BlockType getType() {
        return type;
    }

    @Override
    public <T extends Comparable<T>> T ensureTrait(BlockTrait<T> trait) {
        // The decoded digit is the value's position in the trait's possible values. A trait the
        // type lacks throws in position.
        return trait.getPossibleValues().get(digit(position(trait)));
    }

    @Override
    public <T extends Comparable<T>> BlockState withTrait(BlockTrait<T> trait, T value) {
        int position = position(trait);
        int valueIndex = trait.getIndex(Objects.requireNonNull(value, "value"));
        if (valueIndex < 0) {
            throw new IllegalArgumentException("Invalid value " + value + " for trait " + trait + " of " + type);
        }
        int weight = weight(position);
        int size = trait.getPossibleValues().size();
        // Swaps only this trait's digit. Traits A (3 values) and B (4 values) give B weight 1;
        // from index 7 (A=1, B=3), setting B to index 1 gives 7 + (1 - 3) * 1 = 5, which decodes
        // to A=1, B=1.
        return type.state(index + (valueIndex - index / weight % size) * weight);
    }

    @Override
    public BlockState incrementTrait(BlockTrait<Integer> trait) {
        // At the last possible value, value + 1 is not in the list, so getIndex gives -1 and
        // withTrait throws.
        return withTrait(trait, ensureTrait(trait) + 1);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState copyTraits(BlockState other) {
        BlockState result = this;
        for (Map.Entry<BlockTrait<?>, Comparable<?>> entry : other.getTraits().entrySet()) {
            // Traits of the other state that this type lacks are skipped. The other state's values
            // are applied one at a time in its map order, and each one must be a possible value
            // here or withTrait throws.
            if (type.traitList().contains(entry.getKey())) {
                result = result.withTrait((BlockTrait) entry.getKey(), (Comparable) entry.getValue());
            }
        }
        return result;
    }

    @Override
    public Map<BlockTrait<?>, Comparable<?>> getTraits() {
        // The map keeps the type's trait order, the same order the index digits use.
        if (traits == null) {
            Map<BlockTrait<?>, Comparable<?>> values = new LinkedHashMap<>();
            List<BlockTrait<?>> list = type.traitList();
            for (int position = 0; position < list.size(); position++) {
                values.put(list.get(position), list.get(position).getPossibleValues().get(digit(position)));
            }
            traits = Collections.unmodifiableMap(values);
        }
        return traits;
    }

    @Override
    public boolean is(BlockTagKey tag) {
        return type.tags.contains(tag);
    }

    @Override
    public boolean isReplaceable() {
        return is(BlockTags.REPLACEABLE);
    }

    @Override
    public Color getMapColor() {
        return data().mapColor();
    }

    @Override
    public int getLightEmission() {
        return data().lightEmission();
    }

    @Override
    public int getLightDampening() {
        return data().lightDampening();
    }

    @Override
    public VoxelShape getOutlineShape() {
        return data().outline();
    }

    @Override
    public VoxelShape getCollisionShape() {
        return data().collision();
    }

    private StateData data() {
        // Read into a local so the check and the return see the same value.
        StateData bound = data;
        if (bound == null) {
            throw new IllegalStateException("Block state data is not registered yet: " + this);
        }
        return bound;
    }

    private int position(BlockTrait<?> trait) {
        int position = type.traitList().indexOf(trait);
        if (position < 0) {
            throw new IllegalArgumentException("Block " + type + " has no trait " + trait);
        }
        return position;
    }

    /**
     * The product of the value counts of every trait after this position, so the last trait has
     * weight 1.
     */
    private int weight(int position) {
        int weight = 1;
        List<BlockTrait<?>> list = type.traitList();
        for (int next = position + 1; next < list.size(); next++) {
            weight *= list.get(next).getPossibleValues().size();
        }
        return weight;
    }

    /**
     * With A (3 values) and B (4 values), index 7 gives digit(0) = 7 / 4 % 3 = 1 and digit(1) = 7
     * / 1 % 4 = 3.
     */
    private int digit(int position) {
        return index / weight(position) % type.traitList().get(position).getPossibleValues().size();
    }

    @Override
    public String toString() {
        if (type.traitList().isEmpty()) {
            return type.toString();
        }
        StringBuilder text = new StringBuilder(type.toString()).append('[');
        getTraits().forEach((trait, value) -> text.append(trait.getName()).append('=')
                .append(value instanceof Enum<?> constant ? constant.name().toLowerCase(java.util.Locale.ROOT) : value).append(','));
        // Each entry ends with a comma, so the final comma becomes the closing bracket; the
        // empty-trait case returned earlier, so at least one comma exists.
        text.setCharAt(text.length() - 1, ']');
        return text.toString();
    }
}
