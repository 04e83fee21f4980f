package org.dravavex.api.item;

/**
 * Names one behaviour or property that every item type has, such as its use handler. Keys are the
 * constants of {@link ItemBehaviors} and are compared by identity.
 *
 * @param <T> the type of the value an item type holds under the key
 */
public final class ItemBehavior<T> {

    private final String name;

    /**
     * Package-private, so only ItemBehaviors creates keys; equals is not overridden, so keys match
     * only by identity.
     */
    ItemBehavior(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
