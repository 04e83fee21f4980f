package org.dravavex.api.event.block;

/**
 * Why a cauldron's level or contents change.
 */
public enum CauldronChangeReason {
    /**
     * Filled by dripstone or precipitation.
     */
    NATURAL_FILL,
    /**
     * A burning entity was put out in it.
     */
    EXTINGUISH,
    /**
     * Liquid poured into the cauldron from a bucket.
     */
    BUCKET_EMPTY,
    /**
     * A bucket filled from the cauldron.
     */
    BUCKET_FILL,
    BOTTLE_FILL,
    BOTTLE_EMPTY,
    /**
     * A dye coloured the water.
     */
    DYE_WATER,
    ARMOR_DYE,
    ARMOR_WASH,
    BANNER_WASH,
    SHULKER_WASH,
    /**
     * Arrows were tipped with the potion in it.
     */
    ARROW_TIP
}
