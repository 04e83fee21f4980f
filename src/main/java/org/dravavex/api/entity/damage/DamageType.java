package org.dravavex.api.entity.damage;

import java.util.Set;

import org.dravavex.api.util.Identifier;

/**
 * A kind of damage, such as magic. The constants are in {@link DamageTypes} and are compared by
 * identity.
 */
public final class DamageType {

    private final Identifier id;
    private final Set<DamageTypeTag> tags;

    /**
     * Package-private, so only DamageTypes makes types. Set.of throws on a null or repeated tag,
     * so each tag may be listed only once.
     */
    DamageType(Identifier id, DamageTypeTag... tags) {
        this.id = id;
        this.tags = Set.of(tags);
    }

    public Identifier getId() {
        return id;
    }

    /**
     * Whether this type belongs to the tag.
     */
    public boolean is(DamageTypeTag tag) {
        // A type created with no tags returns false for every tag.
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
