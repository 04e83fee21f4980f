/*
 * Declares the item tags as constants, each built once from its namespaced id while the class
 * initializes. Tags are compared by identity, so a second ItemTag with the same id would not match
 * these constants.
 */
package org.dravavex.api.item;

import org.dravavex.api.util.Identifier;

/**
 * The item tags.
 */
public final class ItemTags {

    public static final ItemTag REPAIRS_LEATHER_ARMOR = tag("minecraft:repairs_leather_armor");
    public static final ItemTag REPAIRS_COPPER_ARMOR = tag("minecraft:repairs_copper_armor");
    public static final ItemTag REPAIRS_CHAIN_ARMOR = tag("minecraft:repairs_chain_armor");
    public static final ItemTag REPAIRS_IRON_ARMOR = tag("minecraft:repairs_iron_armor");
    public static final ItemTag REPAIRS_GOLD_ARMOR = tag("minecraft:repairs_gold_armor");
    public static final ItemTag REPAIRS_DIAMOND_ARMOR = tag("minecraft:repairs_diamond_armor");
    public static final ItemTag REPAIRS_TURTLE_HELMET = tag("minecraft:repairs_turtle_helmet");
    public static final ItemTag REPAIRS_NETHERITE_ARMOR = tag("minecraft:repairs_netherite_armor");

    /**
     * Worn on the head, it hides its wearer from the maps of other players.
     */
    public static final ItemTag MAP_INVISIBILITY_EQUIPMENT = tag("minecraft:map_invisibility_equipment");

    private ItemTags() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    private static ItemTag tag(String id) {
        // Any exception Identifier.parse throws here surfaces as a failure of this class's
        // initialization.
        return new ItemTag(Identifier.parse(id));
    }
}
