package org.dravavex.api.level.gamerule;

import java.util.List;

/**
 * The game rules.
 */
public final class GameRules {

    /**
     * Names are lower case with no separators, as the client and the level data know them.
     */
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = bool("dodaylightcycle", true);
    /**
     * Whether entities other than mobs drop items, such as an item frame its item.
     */
    public static final GameRule<Boolean> DO_ENTITY_DROPS = bool("doentitydrops", true);
    /**
     * Whether mobs may change blocks.
     */
    public static final GameRule<Boolean> MOB_GRIEFING = bool("mobgriefing", true);
    public static final GameRule<Boolean> PROJECTILES_CAN_BREAK_BLOCKS = bool("projectilescanbreakblocks", true);
    /**
     * How many blocks of each chunk section get a random tick per level tick.
     */
    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>("randomtickspeed", Integer.class, 1);

    /**
     * getValues and GameRuleMap's text follow this order. A rule left out here is never listed
     * there, though get and set still work for it.
     */
    private static final List<GameRule<?>> VALUES = List.of(
            DO_DAYLIGHT_CYCLE,
            DO_ENTITY_DROPS,
            MOB_GRIEFING,
            PROJECTILES_CAN_BREAK_BLOCKS,
            RANDOM_TICK_SPEED
    );

    private GameRules() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Every rule, in a fixed order.
     */
    public static List<GameRule<?>> values() {
        return VALUES;
    }

    private static GameRule<Boolean> bool(String name, boolean defaultValue) {
        return new GameRule<>(name, Boolean.class, defaultValue);
    }
}
