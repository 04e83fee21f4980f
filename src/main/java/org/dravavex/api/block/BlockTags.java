/*
 * Declares the block tag keys and names them by reflection. Every constant is built by key() with
 * a null name, and the static initializer then sets the name of each public static BlockTagKey
 * field to the field name in lower case. Keys stay distinct objects and so compare by identity,
 * while which types each tag holds is kept outside this class.
 */
package org.dravavex.api.block;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * The block tag keys; a key's name is its constant's name in lower case. Which types each tag
 * holds is decided by the server's block registry.
 */
public final class BlockTags {

    /**
     * All keys are declared in one statement; field initializers run before the static block
     * below, so each field is set when that block reads it.
     */
    public static final BlockTagKey
            BARS = key(),
            BEDS = key(),
            BUTTON = key(),
            CANNOT_SUPPORT_KELP = key(),
            CANNOT_SUPPORT_SEAGRASS = key(),
            CAN_GLIDE_THROUGH = key(),
            CLIMBABLE = key(),
            CONDUIT_EFFECT_BLOCK = key(),
            CORALS = key(),
            CORAL_BLOCKS = key(),
            CROPS = key(),
            DOOR = key(),
            DOUBLE_SLAB = key(),
            ENABLES_BUBBLE_COLUMN_DRAG_DOWN = key(),
            ENABLES_BUBBLE_COLUMN_PUSH_UP = key(),
            FALL_DAMAGE_RESETTING = key(),
            FENCE = key(),
            FENCE_GATE = key(),
            GLASS_PANES = key(),
            GROUND = key(),
            INCORRECT_FOR_COPPER_TOOL = key(),
            INCORRECT_FOR_DIAMOND_TOOL = key(),
            INCORRECT_FOR_GOLD_TOOL = key(),
            INCORRECT_FOR_IRON_TOOL = key(),
            INCORRECT_FOR_NETHERITE_TOOL = key(),
            INCORRECT_FOR_STONE_TOOL = key(),
            INCORRECT_FOR_WOODEN_TOOL = key(),
            LEAVES = key(),
            LIGHTNING_RODS = key(),
            LIQUID = key(),
            LOG = key(),
            MANGROVE_LOGS_CAN_GROW_THROUGH = key(),
            MANGROVE_ROOTS_CAN_GROW_THROUGH = key(),
            MELTS_ICICLE_ABOVE = key(),
            MINEABLE_WITH_AXE = key(),
            MINEABLE_WITH_HOE = key(),
            MINEABLE_WITH_PICKAXE = key(),
            MINEABLE_WITH_SHOVEL = key(),
            NEEDS_DIAMOND_TOOL = key(),
            NEEDS_IRON_TOOL = key(),
            NEEDS_STONE_TOOL = key(),
            PLANKS = key(),
            PRESSURE_PLATE = key(),
            RAIL = key(),
            REPLACEABLE = key(),
            REPLACEABLE_BY_TREES = key(),
            SAND = key(),
            SAPLING = key(),
            SHEARS_EXTREME_BREAKING_SPEED = key(),
            SHEARS_MAJOR_BREAKING_SPEED = key(),
            SHEARS_MINOR_BREAKING_SPEED = key(),
            SHULKER_BOXES = key(),
            SIGN = key(),
            SLAB = key(),
            SNOWLOGGABLE = key(),
            SOLID = key(),
            SPELEOTHEMS = key(),
            STAIRS = key(),
            STEM = key(),
            SUPPORTS_BIG_DRIPLEAF = key(),
            SUPPORTS_CHORUS_FLOWER = key(),
            SUPPORTS_CHORUS_PLANT = key(),
            SUPPORTS_DRY_VEGETATION = key(),
            SUPPORTS_HANGING_MANGROVE_PROPAGULE = key(),
            SUPPORTS_LILY_PAD = key(),
            SUPPORTS_MANGROVE_PROPAGULE = key(),
            SUPPORTS_SMALL_DRIPLEAF = key(),
            SUPPORTS_SUGAR_CANE = key(),
            SUPPORTS_SUGAR_CANE_ADJACENTLY = key(),
            SUPPORTS_VEGETATION = key(),
            SUPPORTS_WITHER_ROSE = key(),
            SWORD_EFFICIENT = key(),
            SWORD_INSTANTLY_MINES = key(),
            TRANSPARENT = key(),
            TRAPDOOR = key(),
            UNDERWATER_BONEMEALS = key(),
            UNSTABLE_BOTTOM_CENTER = key(),
            WALLS = key(),
            WALL_CORALS = key(),
            WALL_POST_OVERRIDE = key(),
            WATER_SOURCE_PLANTS = key(),
            WOODEN_FENCE = key(),
            WOOL = key();

    static {
        // getDeclaredFields also returns non-public fields, hence the public and static checks,
        // and the exact type test skips fields of any other type.
        for (Field field : BlockTags.class.getDeclaredFields()) {
            if (field.getType() == BlockTagKey.class && Modifier.isPublic(field.getModifiers())
                    && Modifier.isStatic(field.getModifiers())) {
                try {
                    ((BlockTagKey) field.get(null)).name = field.getName().toLowerCase(Locale.ROOT);
                } catch (IllegalAccessException exception) {
                    // Thrown from a static initializer, this reaches callers wrapped in
                    // ExceptionInInitializerError, and the class cannot be used afterwards.
                    throw new IllegalStateException(exception);
                }
            }
        }
    }

    /**
     * No instances; the class only holds the key constants.
     */
    private BlockTags() {
    }

    /**
     * Each call returns a new object, so two keys are never equal even while both names are still
     * null; until then toString gives null.
     */
    private static BlockTagKey key() {
        // The name is assigned from the constant's name in the static block above.
        return new BlockTagKey(null);
    }
}
