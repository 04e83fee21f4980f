package org.dravavex.api.item;

import org.dravavex.api.util.Identifier;

/**
 * The item tags.
 */
public final class ItemTags {

    /**
     * Worn on the head, it hides its wearer from the maps of other players.
     */
    public static final ItemTag MAP_INVISIBILITY_EQUIPMENT = tag("minecraft:map_invisibility_equipment");

    private ItemTags() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    private static ItemTag tag(String id) {
        return new ItemTag(Identifier.parse(id));
    }
}
