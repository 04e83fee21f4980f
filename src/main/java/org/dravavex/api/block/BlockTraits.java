/*
 * Declares the game's block traits as constants, built by factory methods from two names and
 * either an integer range, an enum class or an explicit list of values. The first name always
 * matches the constant's name in lower case, while the second often differs, by a prefix, a suffix
 * or other words. BlockType multiplies the sizes of its traits' value lists to get its number of
 * states and finds its default state from each trait's default value.
 */
package org.dravavex.api.block;

import org.dravavex.api.block.trait.BooleanBlockTrait;
import org.dravavex.api.block.trait.EnumBlockTrait;
import org.dravavex.api.block.trait.IntegerBlockTrait;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.Bucket;
import org.dravavex.api.util.data.CardinalDirection;
import org.dravavex.api.util.data.CrackedState;
import org.dravavex.api.util.data.DripleafTilt;
import org.dravavex.api.util.data.DripstoneThickness;
import org.dravavex.api.util.data.RedstoneSide;
import org.dravavex.api.util.data.SeaGrassType;
import org.dravavex.api.util.data.StairShape;
import org.dravavex.api.util.data.TurtleEggCount;

/**
 * The block traits of the game. A trait's name is its constant's name in lower case; its vanilla
 * name is the name the game's block state data uses. The first value of a trait is its default.
 */
public final class BlockTraits {

    /**
     * Shared by sugar cane, which counts 0 to 15, and frosted ice, which only reaches 3.
     */
    public static final IntegerBlockTrait AGE = IntegerBlockTrait.from("age", "age", 0, 15);
    /**
     * Its vanilla name carries the minecraft: prefix, as CARDINAL_DIRECTION's does; every other
     * trait here uses a bare name.
     */
    public static final EnumBlockTrait<Direction> BLOCK_FACE =
            EnumBlockTrait.of("block_face", "minecraft:block_face", Direction.class);
    /**
     * Takes its values from the Direction class, whereas CORAL_DIRECTION and DIRECTION below list
     * their own four.
     */
    public static final EnumBlockTrait<Direction> FACING_DIRECTION =
            EnumBlockTrait.of("facing_direction", "facing_direction", Direction.class);
    /**
     * The side of the supporting block a coral wall fan hangs on, in the game's order.
     */
    public static final EnumBlockTrait<Direction> CORAL_DIRECTION = EnumBlockTrait.of("coral_direction",
            "coral_direction", Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH);
    /**
     * The explicit list fixes the order of values, so SOUTH, listed first, is this trait's
     * default, while CORAL_DIRECTION above starts with WEST.
     */
    public static final EnumBlockTrait<Direction> DIRECTION = EnumBlockTrait.of("direction", "weirdo_direction",
            Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST);
    /**
     * Takes its values from CardinalDirection rather than from Direction like the traits above.
     */
    public static final EnumBlockTrait<CardinalDirection> CARDINAL_DIRECTION =
            EnumBlockTrait.of("cardinal_direction", "minecraft:cardinal_direction", CardinalDirection.class);
    /**
     * The axis a floor coral fan lies along.
     */
    public static final IntegerBlockTrait CORAL_FAN_DIRECTION =
            IntegerBlockTrait.from("coral_fan_direction", "coral_fan_direction", 0, 1);
    public static final EnumBlockTrait<Bucket> CAULDRON_TYPE =
            EnumBlockTrait.of("cauldron_type", "cauldron_liquid", Bucket.class);
    /**
     * One less than the number of sea pickles.
     */
    public static final IntegerBlockTrait CLUSTER_COUNT =
            IntegerBlockTrait.from("cluster_count", "cluster_count", 0, 3);
    /**
     * Integer ranges include both ends: 0 to 6 gives seven values, so a type with this trait alone
     * would have seven states, the default being the one at 0.
     */
    public static final IntegerBlockTrait FILL_LEVEL = IntegerBlockTrait.from("fill_level", "fill_level", 0, 6);
    /**
     * 0 to 25 gives 26 values, so a type with only this trait has 26 states.
     */
    public static final IntegerBlockTrait KELP_AGE = IntegerBlockTrait.from("kelp_age", "kelp_age", 0, 25);
    public static final IntegerBlockTrait PROPAGULE_STAGE =
            IntegerBlockTrait.from("propagule_stage", "propagule_stage", 0, 4);
    /**
     * Sixteen values, 0 to 15, the same count as AGE.
     */
    public static final IntegerBlockTrait REDSTONE_SIGNAL =
            IntegerBlockTrait.from("redstone_signal", "redstone_signal", 0, 15);
    public static final IntegerBlockTrait REHYDRATION_LEVEL =
            IntegerBlockTrait.from("rehydration_level", "rehydration_level", 0, 3);
    public static final EnumBlockTrait<CrackedState> CRACKED_STATE =
            EnumBlockTrait.of("cracked_state", "cracked_state", CrackedState.class);
    /**
     * The vanilla name gains a big_ prefix here and for DRIPLEAF_HEAD below.
     */
    public static final EnumBlockTrait<DripleafTilt> DRIPLEAF_TILT =
            EnumBlockTrait.of("dripleaf_tilt", "big_dripleaf_tilt", DripleafTilt.class);
    public static final EnumBlockTrait<DripstoneThickness> DRIPSTONE_THICKNESS =
            EnumBlockTrait.of("dripstone_thickness", "dripstone_thickness", DripstoneThickness.class);
    public static final EnumBlockTrait<SeaGrassType> SEA_GRASS_TYPE =
            EnumBlockTrait.of("sea_grass_type", "sea_grass_type", SeaGrassType.class);
    /**
     * Kept by the server only; the game works the shape out itself.
     */
    public static final EnumBlockTrait<StairShape> STAIR_SHAPE =
            EnumBlockTrait.of("stair_shape", "stair_shape", StairShape.class);
    public static final EnumBlockTrait<TurtleEggCount> TURTLE_EGG_COUNT =
            EnumBlockTrait.of("turtle_egg_count", "turtle_egg_count", TurtleEggCount.class);
    /**
     * The four wire connections are kept by the server only.
     */
    public static final EnumBlockTrait<RedstoneSide> REDSTONE_NORTH =
            EnumBlockTrait.of("redstone_north", "redstone_north", RedstoneSide.class);
    /**
     * A type holding all four side traits multiplies its state count by the size of their shared
     * value list four times over.
     */
    public static final EnumBlockTrait<RedstoneSide> REDSTONE_EAST =
            EnumBlockTrait.of("redstone_east", "redstone_east", RedstoneSide.class);
    public static final EnumBlockTrait<RedstoneSide> REDSTONE_SOUTH =
            EnumBlockTrait.of("redstone_south", "redstone_south", RedstoneSide.class);
    public static final EnumBlockTrait<RedstoneSide> REDSTONE_WEST =
            EnumBlockTrait.of("redstone_west", "redstone_west", RedstoneSide.class);
    /**
     * A boolean trait has two values, so it doubles the state count of any type that has it.
     */
    public static final BooleanBlockTrait DRIPLEAF_HEAD = BooleanBlockTrait.of("dripleaf_head", "big_dripleaf_head");
    public static final BooleanBlockTrait HAS_DRAG_DOWN = BooleanBlockTrait.of("has_drag_down", "drag_down");
    /**
     * Several vanilla names end in _bit, while no trait name here does.
     */
    public static final BooleanBlockTrait HAS_END_PORTAL_EYE =
            BooleanBlockTrait.of("has_end_portal_eye", "end_portal_eye_bit");
    public static final BooleanBlockTrait HAS_MAP = BooleanBlockTrait.of("has_map", "item_frame_map_bit");
    public static final BooleanBlockTrait IS_ATTACHED = BooleanBlockTrait.of("is_attached", "attached_bit");
    public static final BooleanBlockTrait IS_DEAD = BooleanBlockTrait.of("is_dead", "dead_bit");
    public static final BooleanBlockTrait IS_HANGING = BooleanBlockTrait.of("is_hanging", "hanging");
    public static final BooleanBlockTrait IS_UPPER_BLOCK = BooleanBlockTrait.of("is_upper_block", "upper_block_bit");
    public static final BooleanBlockTrait IS_UPSIDE_DOWN = BooleanBlockTrait.of("is_upside_down", "upside_down_bit");
    /**
     * Written as "rail_data_bit" for the three powered rails.
     */
    public static final BooleanBlockTrait POWERED = BooleanBlockTrait.of("powered", "powered_bit");

    /**
     * No instances; the class only holds the trait constants.
     */
    private BlockTraits() {
    }
}
