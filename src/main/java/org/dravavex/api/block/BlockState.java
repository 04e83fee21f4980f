package org.dravavex.api.block;

import java.awt.Color;
import java.util.Map;

import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.util.VoxelShape;

/**
 * One state of a block type: the type with a value for each of its traits. States are interned,
 * so two equal states are the same object and are compared with {@code ==}.
 */
public interface BlockState {

    /**
     * All states of a type share it; BlockType.getStates() lists them.
     */
    BlockType getType();

    /**
     * The value of the trait, which the state's type must have.
     *
     * @throws IllegalArgumentException when the type has no such trait
     */
    <T extends Comparable<T>> T ensureTrait(BlockTrait<T> trait);

    /**
     * The state of the same type with the trait set to the value.
     *
     * @throws IllegalArgumentException when the type has no such trait or the value is not one of its values
     */
    <T extends Comparable<T>> BlockState withTrait(BlockTrait<T> trait, T value);

    /**
     * The state with the integer trait one higher.
     */
    BlockState incrementTrait(BlockTrait<Integer> trait);

    /**
     * The state with every trait the other state's type shares with this one copied over.
     */
    BlockState copyTraits(BlockState other);

    /**
     * The trait values in the type's trait order.
     */
    Map<BlockTrait<?>, Comparable<?>> getTraits();

    boolean is(BlockTagKey tag);

    boolean isReplaceable();

    /**
     * The map colour, both light values and both shapes are bound per state through
     * BlockRegistrationAccess.bindState.
     */
    Color getMapColor();

    int getLightEmission();

    int getLightDampening();

    VoxelShape getOutlineShape();

    VoxelShape getCollisionShape();
}
