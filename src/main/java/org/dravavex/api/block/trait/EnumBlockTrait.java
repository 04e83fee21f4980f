package org.dravavex.api.block.trait;

import java.util.Arrays;
import java.util.List;

/**
 * A trait holding one constant of an enum, or of a subset of its constants.
 */
public final class EnumBlockTrait<E extends Enum<E>> extends BlockTrait<E> {

    private EnumBlockTrait(String name, String vanillaName, List<E> values) {
        // An empty list throws NoSuchElementException, so a trait needs at least one value.
        super(name, vanillaName, values, values.getFirst());
    }

    /**
     * A trait over every constant of the enum, defaulting to the first.
     */
    public static <E extends Enum<E>> EnumBlockTrait<E> of(String name, String vanillaName, Class<E> type) {
        // Declaration order gives the value indexes, so reordering the enum's constants changes
        // the state indexes.
        return new EnumBlockTrait<>(name, vanillaName, Arrays.asList(type.getEnumConstants()));
    }

    /**
     * A trait over the given constants, defaulting to the first of them.
     */
    @SafeVarargs
    public static <E extends Enum<E>> EnumBlockTrait<E> of(String name, String vanillaName, E first, E... others) {
        // first is added before the others, so it becomes the default and index 0.
        List<E> values = new java.util.ArrayList<>();
        values.add(first);
        values.addAll(Arrays.asList(others));
        return new EnumBlockTrait<>(name, vanillaName, values);
    }
}
