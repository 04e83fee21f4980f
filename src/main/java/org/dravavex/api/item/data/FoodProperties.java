package org.dravavex.api.item.data;

/**
 * What eating an item gives.
 *
 * @param nutrition    the food points it restores
 * @param canAlwaysEat whether it can be eaten on a full stomach
 */
public record FoodProperties(int nutrition, boolean canAlwaysEat) {

    /**
     * The value of an item that is no food.
     */
    public static final FoodProperties NONE = new FoodProperties(0, false);
}
