package org.dravavex.api.item;

import org.dravavex.api.util.Identifier;

/**
 * A named group of item types, such as the items that repair iron armour. The constants are in
 * {@link ItemTags} and are compared by identity.
 */
public final class ItemTag {

    private final Identifier id;

    /**
     * Package-private, so only this package makes tags and identity comparison holds.
     */
    ItemTag(Identifier id) {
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
