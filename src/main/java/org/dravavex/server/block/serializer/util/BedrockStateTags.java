/*
 * Holds the key strings of block state entries as public string constants, one constant per
 * distinct key, so code that reads or writes states refers to a single spelling. The constants are
 * listed in ascending order of their string values, and each name is "TAG_" plus the value
 * upper-cased with ':' turned into '_'.
 */
package org.dravavex.server.block.serializer.util;

import lombok.experimental.UtilityClass;

/**
 * Lombok makes these fields static and the class non-instantiable, so they are read as
 * BedrockStateTags.TAG_AGE and so on.
 */
@UtilityClass
public class BedrockStateTags {
    /**
     * Values are compared as exact strings, so a near-duplicate such as "age" versus "age_bit" is
     * a different key, and a new key belongs at its sorted position to keep the list searchable by
     * eye.
     */
    public final String TAG_ACTIVE = "active";
    public final String TAG_AGE = "age";
    public final String TAG_AGE_BIT = "age_bit";
    public final String TAG_ATTACHED_BIT = "attached_bit";
    public final String TAG_ATTACHMENT = "attachment";
    public final String TAG_BAMBOO_LEAF_SIZE = "bamboo_leaf_size";
    public final String TAG_BAMBOO_STALK_THICKNESS = "bamboo_stalk_thickness";
    public final String TAG_BIG_DRIPLEAF_HEAD = "big_dripleaf_head";
    public final String TAG_BIG_DRIPLEAF_TILT = "big_dripleaf_tilt";
    public final String TAG_BITE_COUNTER = "bite_counter";
    public final String TAG_BLOOM = "bloom";
    public final String TAG_BOOKS_STORED = "books_stored";
    /**
     * Three keys, one per slot letter, rather than one key with a slot value.
     */
    public final String TAG_BREWING_STAND_SLOT_A_BIT = "brewing_stand_slot_a_bit";
    public final String TAG_BREWING_STAND_SLOT_B_BIT = "brewing_stand_slot_b_bit";
    public final String TAG_BREWING_STAND_SLOT_C_BIT = "brewing_stand_slot_c_bit";
    public final String TAG_BRUSHED_PROGRESS = "brushed_progress";
    public final String TAG_BUTTON_PRESSED_BIT = "button_pressed_bit";
    public final String TAG_CAN_SUMMON = "can_summon";
    /**
     * "can_summon" sorts before "candles" because '_' precedes 'd' in character order; the listing
     * follows plain character order throughout.
     */
    public final String TAG_CANDLES = "candles";
    public final String TAG_CAULDRON_LIQUID = "cauldron_liquid";
    public final String TAG_CLUSTER_COUNT = "cluster_count";
    public final String TAG_COMPOSTER_FILL_LEVEL = "composter_fill_level";
    public final String TAG_CONDITIONAL_BIT = "conditional_bit";
    /**
     * The coral keys differ from "direction", "facing_direction" and "minecraft:facing_direction"
     * further down; each is its own key, so choosing the wrong direction constant writes a
     * different entry.
     */
    public final String TAG_CORAL_DIRECTION = "coral_direction";
    public final String TAG_CORAL_FAN_DIRECTION = "coral_fan_direction";
    public final String TAG_COVERED_BIT = "covered_bit";
    public final String TAG_CRACKED_STATE = "cracked_state";
    public final String TAG_CRAFTING = "crafting";
    public final String TAG_CREAKING_HEART_STATE = "creaking_heart_state";
    public final String TAG_DEAD_BIT = "dead_bit";
    public final String TAG_DEPRECATED = "deprecated";
    public final String TAG_DIRECTION = "direction";
    public final String TAG_DISARMED_BIT = "disarmed_bit";
    public final String TAG_DOOR_HINGE_BIT = "door_hinge_bit";
    public final String TAG_DRAG_DOWN = "drag_down";
    public final String TAG_DRIPSTONE_THICKNESS = "dripstone_thickness";
    public final String TAG_END_PORTAL_EYE_BIT = "end_portal_eye_bit";
    public final String TAG_EXPLODE_BIT = "explode_bit";
    public final String TAG_EXTINGUISHED = "extinguished";
    public final String TAG_FACING_DIRECTION = "facing_direction";
    public final String TAG_FILL_LEVEL = "fill_level";
    public final String TAG_GROUND_SIGN_DIRECTION = "ground_sign_direction";
    public final String TAG_GROWING_PLANT_AGE = "growing_plant_age";
    public final String TAG_GROWTH = "growth";
    public final String TAG_HANGING = "hanging";
    public final String TAG_HEAD_PIECE_BIT = "head_piece_bit";
    public final String TAG_HEIGHT = "height";
    public final String TAG_HONEY_LEVEL = "honey_level";
    public final String TAG_HUGE_MUSHROOM_BITS = "huge_mushroom_bits";
    /**
     * "in_wall_bit" precedes "infiniburn_bit" because '_' sorts before 'f'.
     */
    public final String TAG_IN_WALL_BIT = "in_wall_bit";
    public final String TAG_INFINIBURN_BIT = "infiniburn_bit";
    public final String TAG_ITEM_FRAME_MAP_BIT = "item_frame_map_bit";
    public final String TAG_ITEM_FRAME_PHOTO_BIT = "item_frame_photo_bit";
    public final String TAG_KELP_AGE = "kelp_age";
    public final String TAG_LEVER_DIRECTION = "lever_direction";
    public final String TAG_LIQUID_DEPTH = "liquid_depth";
    public final String TAG_LIT = "lit";
    /**
     * These four values carry the "minecraft:" namespace prefix, which the constant names spell as
     * MINECRAFT_; they sort under 'm' by their full value.
     */
    public final String TAG_MINECRAFT_BLOCK_FACE = "minecraft:block_face";
    public final String TAG_MINECRAFT_CARDINAL_DIRECTION = "minecraft:cardinal_direction";
    public final String TAG_MINECRAFT_FACING_DIRECTION = "minecraft:facing_direction";
    public final String TAG_MINECRAFT_VERTICAL_HALF = "minecraft:vertical_half";
    public final String TAG_MOISTURIZED_AMOUNT = "moisturized_amount";
    public final String TAG_MULTI_FACE_DIRECTION_BITS = "multi_face_direction_bits";
    public final String TAG_NATURAL = "natural";
    public final String TAG_OCCUPIED_BIT = "occupied_bit";
    public final String TAG_OMINOUS = "ominous";
    public final String TAG_OPEN_BIT = "open_bit";
    public final String TAG_ORIENTATION = "orientation";
    public final String TAG_OUTPUT_LIT_BIT = "output_lit_bit";
    public final String TAG_OUTPUT_SUBTRACT_BIT = "output_subtract_bit";
    /**
     * One key per compass side, in north, south, east, west spelling but listed east, north,
     * south, west by value order.
     */
    public final String TAG_PALE_MOSS_CARPET_SIDE_EAST = "pale_moss_carpet_side_east";
    public final String TAG_PALE_MOSS_CARPET_SIDE_NORTH = "pale_moss_carpet_side_north";
    public final String TAG_PALE_MOSS_CARPET_SIDE_SOUTH = "pale_moss_carpet_side_south";
    public final String TAG_PALE_MOSS_CARPET_SIDE_WEST = "pale_moss_carpet_side_west";
    public final String TAG_PERSISTENT_BIT = "persistent_bit";
    public final String TAG_PILLAR_AXIS = "pillar_axis";
    public final String TAG_PORTAL_AXIS = "portal_axis";
    public final String TAG_POWERED_BIT = "powered_bit";
    /**
     * "powered_bit" and "powered_shelf_type" share a prefix, but the shorter key sorts first since
     * 'b' precedes 's'.
     */
    public final String TAG_POWERED_SHELF_TYPE = "powered_shelf_type";
    public final String TAG_PROPAGULE_STAGE = "propagule_stage";
    public final String TAG_RAIL_DATA_BIT = "rail_data_bit";
    public final String TAG_RAIL_DIRECTION = "rail_direction";
    public final String TAG_REDSTONE_SIGNAL = "redstone_signal";
    public final String TAG_REHYDRATION_LEVEL = "rehydration_level";
    public final String TAG_REPEATER_DELAY = "repeater_delay";
    public final String TAG_RESPAWN_ANCHOR_CHARGE = "respawn_anchor_charge";
    public final String TAG_ROTATION = "rotation";
    public final String TAG_SCULK_SENSOR_PHASE = "sculk_sensor_phase";
    /**
     * The value keeps "sea_grass" as two words even where related names elsewhere spell it as one.
     */
    public final String TAG_SEA_GRASS_TYPE = "sea_grass_type";
    public final String TAG_STABILITY = "stability";
    public final String TAG_STABILITY_CHECK = "stability_check";
    public final String TAG_STRUCTURE_BLOCK_TYPE = "structure_block_type";
    public final String TAG_SUSPENDED_BIT = "suspended_bit";
    public final String TAG_TIP = "tip";
    public final String TAG_TOGGLE_BIT = "toggle_bit";
    public final String TAG_TORCH_FACING_DIRECTION = "torch_facing_direction";
    public final String TAG_TRIAL_SPAWNER_STATE = "trial_spawner_state";
    public final String TAG_TRIGGERED_BIT = "triggered_bit";
    public final String TAG_TURTLE_EGG_COUNT = "turtle_egg_count";
    public final String TAG_TWISTING_VINES_AGE = "twisting_vines_age";
    public final String TAG_UPDATE_BIT = "update_bit";
    public final String TAG_UPPER_BLOCK_BIT = "upper_block_bit";
    public final String TAG_UPSIDE_DOWN_BIT = "upside_down_bit";
    public final String TAG_VAULT_STATE = "vault_state";
    public final String TAG_VINE_DIRECTION_BITS = "vine_direction_bits";
    /**
     * Like the moss carpet sides, a separate key per side, listed in value order.
     */
    public final String TAG_WALL_CONNECTION_TYPE_EAST = "wall_connection_type_east";
    public final String TAG_WALL_CONNECTION_TYPE_NORTH = "wall_connection_type_north";
    public final String TAG_WALL_CONNECTION_TYPE_SOUTH = "wall_connection_type_south";
    public final String TAG_WALL_CONNECTION_TYPE_WEST = "wall_connection_type_west";
    public final String TAG_WALL_POST_BIT = "wall_post_bit";
    public final String TAG_WEEPING_VINES_AGE = "weeping_vines_age";
    /**
     * The name stands as written; like every other constant, it is the value upper-cased with a
     * TAG_ prefix.
     */
    public final String TAG_WEIRDO_DIRECTION = "weirdo_direction";
}
