/*
 * Gathers the sounds the server can play as static SoundType constants, built once when the class
 * loads. Each constant carries only its client sound name, which SoundType returns from both
 * getName and toString. SoundType does not override equals, so two instances with the same name
 * are different sounds to both equals and ==. Code compares against these constants, and a new
 * sound means adding a constant here rather than building a second instance with the same name.
 */
package org.dravavex.api.level.sound;

/**
 * The sounds the server plays. A constant's name is its sound name in upper case, with dots
 * written as underscores.
 */
public final class SoundTypes {

    /**
     * Constants are kept in alphabetical order of their names, so the armor equip sounds for each
     * material sit together at the start.
     */
    public static final SoundType ARMOR_EQUIP_CHAIN = new SoundType("armor.equip_chain");
    public static final SoundType ARMOR_EQUIP_COPPER = new SoundType("armor.equip_copper");
    public static final SoundType ARMOR_EQUIP_DIAMOND = new SoundType("armor.equip_diamond");
    public static final SoundType ARMOR_EQUIP_GENERIC = new SoundType("armor.equip_generic");
    public static final SoundType ARMOR_EQUIP_GOLD = new SoundType("armor.equip_gold");
    public static final SoundType ARMOR_EQUIP_IRON = new SoundType("armor.equip_iron");
    public static final SoundType ARMOR_EQUIP_LEATHER = new SoundType("armor.equip_leather");
    public static final SoundType ARMOR_EQUIP_NETHERITE = new SoundType("armor.equip_netherite");
    /**
     * Worked example of the naming rule: block.dried_ghast.place_in_water becomes
     * BLOCK_DRIED_GHAST_PLACE_IN_WATER; underscores already in the sound name stay, so a constant
     * name alone does not show where the dots were.
     */
    public static final SoundType BLOCK_DRIED_GHAST_PLACE_IN_WATER = new SoundType("block.dried_ghast.place_in_water");
    public static final SoundType BLOCK_DRIED_GHAST_STATE_CHANGE = new SoundType("block.dried_ghast.state_change");
    public static final SoundType BLOCK_ITEMFRAME_ADD_ITEM = new SoundType("block.itemframe.add_item");
    public static final SoundType BLOCK_ITEMFRAME_BREAK = new SoundType("block.itemframe.break");
    public static final SoundType BLOCK_ITEMFRAME_PLACE = new SoundType("block.itemframe.place");
    public static final SoundType BLOCK_ITEMFRAME_REMOVE_ITEM = new SoundType("block.itemframe.remove_item");
    public static final SoundType BLOCK_ITEMFRAME_ROTATE_ITEM = new SoundType("block.itemframe.rotate_item");
    public static final SoundType BLOCK_SULFUR_SPIKE_LAND = new SoundType("block.sulfur_spike.land");
    public static final SoundType BLOCK_TURTLE_EGG_BREAK = new SoundType("block.turtle_egg.break");
    public static final SoundType BLOCK_TURTLE_EGG_CRACK = new SoundType("block.turtle_egg.crack");
    public static final SoundType BUCKET_EMPTY_LAVA = new SoundType("bucket.empty_lava");
    public static final SoundType BUCKET_EMPTY_POWDER_SNOW = new SoundType("bucket.empty_powder_snow");
    public static final SoundType BUCKET_FILL_LAVA = new SoundType("bucket.fill_lava");
    public static final SoundType BUCKET_FILL_POWDER_SNOW = new SoundType("bucket.fill_powder_snow");
    /**
     * Some sound names run words together without underscores, such as cauldron.adddye; the string
     * must match the client's definition exactly, so keep it as it is even where the constant name
     * reads oddly.
     */
    public static final SoundType CAULDRON_ADDDYE = new SoundType("cauldron.adddye");
    public static final SoundType CAULDRON_CLEANARMOR = new SoundType("cauldron.cleanarmor");
    public static final SoundType CAULDRON_CLEANBANNER = new SoundType("cauldron.cleanbanner");
    /**
     * Here the first part is cauldron_drip, not cauldron, so these constants sort between
     * CAULDRON_CLEANBANNER and CAULDRON_DYEARMOR instead of sitting apart.
     */
    public static final SoundType CAULDRON_DRIP_LAVA_POINTED_DRIPSTONE = new SoundType("cauldron_drip.lava.pointed_dripstone");
    public static final SoundType CAULDRON_DRIP_WATER_POINTED_DRIPSTONE = new SoundType("cauldron_drip.water.pointed_dripstone");
    public static final SoundType CAULDRON_DYEARMOR = new SoundType("cauldron.dyearmor");
    public static final SoundType CAULDRON_EXPLODE = new SoundType("cauldron.explode");
    public static final SoundType CAULDRON_FILLPOTION = new SoundType("cauldron.fillpotion");
    public static final SoundType CAULDRON_FILLWATER = new SoundType("cauldron.fillwater");
    public static final SoundType CAULDRON_TAKEPOTION = new SoundType("cauldron.takepotion");
    public static final SoundType CAULDRON_TAKEWATER = new SoundType("cauldron.takewater");
    public static final SoundType CONDUIT_ACTIVATE = new SoundType("conduit.activate");
    public static final SoundType CONDUIT_AMBIENT = new SoundType("conduit.ambient");
    public static final SoundType CONDUIT_ATTACK = new SoundType("conduit.attack");
    public static final SoundType CONDUIT_DEACTIVATE = new SoundType("conduit.deactivate");
    public static final SoundType CONDUIT_SHORT = new SoundType("conduit.short");
    public static final SoundType HATCH_FROG_SPAWN = new SoundType("hatch.frog_spawn");
    public static final SoundType ITEM_BONE_MEAL_USE = new SoundType("item.bone_meal.use");
    public static final SoundType LAND_POINTED_DRIPSTONE = new SoundType("land.pointed_dripstone");
    public static final SoundType MOB_GHASTLING_SPAWN = new SoundType("mob.ghastling.spawn");
    public static final SoundType MOB_TURTLE_BABY_BORN = new SoundType("mob.turtle_baby.born");
    public static final SoundType TILT_DOWN_BIG_DRIPLEAF = new SoundType("tilt_down.big_dripleaf");
    public static final SoundType TILT_UP_BIG_DRIPLEAF = new SoundType("tilt_up.big_dripleaf");
    public static final SoundType UI_CARTOGRAPHY_TABLE_TAKE_RESULT = new SoundType("ui.cartography_table.take_result");

    /**
     * The class only holds constants; the constructor throws so that even code inside the class,
     * or reflection, cannot create an instance.
     */
    private SoundTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
