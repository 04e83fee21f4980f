/*
 * A single shared, stateless TraitSerializer that overrides nothing, so every call uses the
 * interface's default methods; the private constructor leaves instance() as the only way to get
 * it.
 */
package org.dravavex.server.block.trait.serializer;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.dravavex.server.block.trait.BlockTraitSerializers;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class NoopTraitSerializer<T extends Comparable<T>> implements BlockTraitSerializers.TraitSerializer<T> {

    private static final NoopTraitSerializer<?> INSTANCE = new NoopTraitSerializer<>();

    @SuppressWarnings("unchecked")
    public static <T extends Comparable<T>> NoopTraitSerializer<T> instance() {
        // One object serves every T because the class holds no T-typed state; the cast only
        // changes the static type.
        return (NoopTraitSerializer<T>) INSTANCE;
    }
}
