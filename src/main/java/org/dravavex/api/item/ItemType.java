package org.dravavex.api.item;

import org.dravavex.api.util.Identifier;

/**
 * A kind of item. Each type exists once and is compared by identity.
 */
public final class ItemType {

    /**
     * Assigned once by {@link ItemTypes} from the constant's name, while that class initializes.
     */
    Identifier id;

    /**
     * Package-private, so only this package makes types, one instance per kind, as identity
     * comparison needs.
     */
    ItemType(Identifier id) {
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
