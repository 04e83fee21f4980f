package org.dravavex.api.block;

/**
 * Names one behaviour or property that every block type has, such as its tick handler. Keys are
 * the constants of {@link BlockComponents} and are compared by identity.
 *
 * @param <T> the type of the value a block type holds under the key
 */
public final class BlockComponent<T> {

    /**
     * Null until BlockComponents' static block sets it; toString gives null before then.
     */
    String name;

    /**
     * Package-private so only BlockComponents creates keys.
     */
    BlockComponent() {
    }

    @Override
    public String toString() {
        return name;
    }
}
