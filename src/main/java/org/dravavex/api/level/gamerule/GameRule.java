package org.dravavex.api.level.gamerule;

/**
 * A level setting such as whether the daylight cycle runs. The constants are in {@link GameRules}
 * and are compared by identity.
 *
 * @param <T> the type of the rule's value
 */
public final class GameRule<T> {

    private final String name;
    private final Class<T> valueType;
    private final T defaultValue;

    /**
     * Package-private, so rules exist only as GameRules constants. A new rule must also be added
     * to GameRules.values to show up in GameRuleMap.getValues.
     */
    GameRule(String name, Class<T> valueType, T defaultValue) {
        this.name = name;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }

    /**
     * The rule's name as the client and the level data know it, such as {@code dodaylightcycle}.
     */
    public String getName() {
        return name;
    }

    /**
     * Boolean or Integer.
     */
    public Class<T> getValueType() {
        return valueType;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
