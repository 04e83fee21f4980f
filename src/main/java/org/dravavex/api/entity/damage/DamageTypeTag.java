package org.dravavex.api.entity.damage;

import org.dravavex.api.util.Identifier;

/**
 * A named group of damage types, such as all fire damage. The constants are in
 * {@link DamageTypeTags} and are compared by identity; a damage type lists the tags it belongs to.
 */
public final class DamageTypeTag {

    private final Identifier id;

    /**
     * Package-private, so only DamageTypeTags makes tags; comparing by identity relies on one
     * instance each.
     */
    DamageTypeTag(Identifier id) {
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
